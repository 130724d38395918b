package com.cysavan.salivasaver.error;

/**
 * Interface for being observed
 * Anyone using this interface will need to provide the following methods,this is
 * used for observing errors produced somewhere (the ErrorCreator)
 * 
 * 
 */
public interface IErrorCreator {
	/**
	 * Listeners passed here receive ErrorObject instances through IErrorListener.onError.
	 */
	public void suscribeForErrors(IErrorListener listener);
	public void unSuscribeForErrors(IErrorListener listener);
}
