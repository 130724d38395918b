/*
 * Outcome codes that background tasks report, with NO_ERROR marking success.
 */
package com.cysavan.salivasaver.error;

public enum Errors {
	NO_ERROR,
	NETWORK_UNKNOWN_ERROR,
	JSON_PARSE_ERROR,
	UNKNOWN_ERROR, FACEBOOK_ERROR, FACEBOOK_TOKEN_ERROR
}
