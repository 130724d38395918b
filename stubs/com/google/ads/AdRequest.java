package com.google.ads;

/**
 * Stand-in for the AdMob SDK, which no registry serves; ad services are not rebuilt.
 * A request for an ad; it carries nothing here.
 */
public class AdRequest {
	/** Why an ad could not be had; the stand-in never fails. */
	public enum ErrorCode {
	}
}
