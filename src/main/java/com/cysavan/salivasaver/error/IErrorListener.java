package com.cysavan.salivasaver.error;

/**
 * Should be implemented by objects interested in receiving error
 * messages
 * 
 * 
 */
public interface IErrorListener {
	/**
	 * The error may carry a retryer, checked with isRetriable, to offer a retry.
	 */
	void onError(ErrorObject error);
}
