/*
 * Pairs an Errors value, fixed at construction, with an optional retryer and the parameter to hand
 * to it, both set afterwards.
 */
package com.cysavan.salivasaver.error;

public class ErrorObject {
	private Object retryParameter;
	private Errors error;
	private ITaskErrorRetry retryer=null;
	
	public ErrorObject(Errors error) {
		super();
		this.error = error;
	}

	public Errors getError() {
		return error;
	}

	
	public ITaskErrorRetry getRetryer() {
		return retryer;
	}

	public void setRetryer(ITaskErrorRetry retryer) {
		this.retryer = retryer;
	}
	
	/**
	 * True exactly when a retryer has been set; the retry parameter plays no part.
	 */
	public Boolean isRetriable(){
		return retryer!=null;
	}
	
	public void setRetryParameter(Object parameter){
		retryParameter = parameter;
	}

	public Object getRetryParameter() {
		return retryParameter;
	}
}
