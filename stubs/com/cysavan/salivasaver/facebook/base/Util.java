package com.cysavan.salivasaver.facebook.base;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK, which can't be had: reading the Graph's answers.
 */
public final class Util {
	private Util() {
	}
	
	/**
	 * @return the answer's body as JSON
	 * @throws FacebookError if the answer holds an "error" object
	 * @throws JSONException if the body is no JSON object
	 */
	public static JSONObject parseJson(String response) throws JSONException {
		JSONObject json = new JSONObject(response);
		JSONObject error = json.optJSONObject("error");
		// Only an "error" object fails here, unlike the SDK's parseJson.
		if (error != null)
			throw new FacebookError(error.optString("message"), error.optInt("code", 0));
		return json;
	}
}
