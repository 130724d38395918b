package com.cysavan.salivasaver.facebook.base;

/**
 * Stand-in for the Facebook SDK, which can't be had: an error that Facebook answered, with its
 * type and code (0 where the answer gives none).
 */
public class FacebookError extends RuntimeException {
	private final String errorType;
	private final int errorCode;
	
	public FacebookError(String message) {
		this(message, null, 0);
	}
	
	public FacebookError(String message, String errorType, int errorCode) {
		super(message);
		this.errorType = errorType;
		this.errorCode = errorCode;
	}
	
	public String getErrorType() {
		return errorType;
	}
	
	public int getErrorCode() {
		return errorCode;
	}
}
