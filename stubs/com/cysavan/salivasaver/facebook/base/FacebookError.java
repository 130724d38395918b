package com.cysavan.salivasaver.facebook.base;

/**
 * Stand-in for the Facebook SDK, which can't be had: an error that Facebook answered, with its
 * code (0 where the answer gives none).
 */
public class FacebookError extends RuntimeException {
	private final int errorCode;
	
	public FacebookError(String message) {
		this(message, 0);
	}
	
	public FacebookError(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}
	
	public int getErrorCode() {
		return errorCode;
	}
}
