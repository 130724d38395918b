package com.cysavan.salivasaver.facebook.base;

/**
 * Stand-in for the Facebook SDK, which can't be had: the login could not be done.
 */
public class DialogError extends Exception {
	public DialogError(String message) {
		super(message);
	}
}
