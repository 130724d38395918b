package com.cysavan.salivasaver.facebook.base;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Stand-in for the Facebook SDK, which can't be had. A session is an access token and its expiry;
 * authorize() asks the Facebook login app for one, as single sign-on does, and requests go to the
 * Graph over HTTP at the address the system property {@link #GRAPH_URL_PROPERTY} gives.
 */
public class Facebook {
	public static final String GRAPH_URL_PROPERTY = "facebook.graph.url";
	private static final String DEFAULT_GRAPH_URL = "https://graph.facebook.com/";
	public static final int AUTHORIZE_REQUEST_CODE = 32665;
	
	/** Handles the login app's answer. */
	public interface DialogListener {
		void onComplete(Bundle values);
		void onFacebookError(FacebookError e);
		void onError(DialogError e);
		void onCancel();
	}
	
	private final String appId;
	private Activity activity;
	private String[] permissions = {};
	private DialogListener listener;
	private String accessToken;
	private long accessExpires;
	
	public Facebook(String appId) {
		this.appId = appId;
	}
	
	public Facebook(String appId, Activity activity, String[] permissions, DialogListener listener) {
		this(appId);
		this.activity = activity;
		this.permissions = permissions;
		this.listener = listener;
	}
	
	public String getAccessToken() {
		return accessToken;
	}
	
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	
	/** @return when the token expires, in ms since the epoch */
	public long getAccessExpires() {
		return accessExpires;
	}
	
	public void setAccessExpires(long accessExpires) {
		this.accessExpires = accessExpires;
	}
	
	/** @return true while there is a token that has not expired */
	public boolean isSessionValid() {
		// Here an expiry of 0 makes the session invalid, while the SDK takes 0 as a token that
		// never expires.
		return accessToken != null && System.currentTimeMillis() < accessExpires;
	}
	
	/** Asks the login app for a session; its answer comes back through authorizeCallback. */
	public void authorize() {
		Intent intent = new Intent().setClassName("com.facebook.katana", "com.facebook.katana.ProxyAuth")
				.putExtra("client_id", appId)
				.putExtra("scope", TextUtils.join(",", permissions));
		try {
			activity.startActivityForResult(intent, AUTHORIZE_REQUEST_CODE);
		} catch (ActivityNotFoundException e) {
			// When the login app is missing, this stub reports onError, while the SDK's authorize
			// falls back to a login dialog in a web view.
			listener.onError(new DialogError("The Facebook login app is not installed"));
		}
	}
	
	/**
	 * Takes the login app's answer: RESULT_OK with "access_token" and "expires_in" (seconds), or
	 * an "error", or a cancellation.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		if (requestCode != AUTHORIZE_REQUEST_CODE)
			return;
		String error = data == null ? null : data.getStringExtra("error");
		if (error != null) {
			// An "access_denied" error still goes to onFacebookError here, while the SDK's
			// callback reports it as onCancel.
			if (resultCode == Activity.RESULT_OK)
				listener.onFacebookError(new FacebookError(error));
			else
				listener.onError(new DialogError(error));
		} else if (resultCode == Activity.RESULT_OK && data != null) {
			accessToken = data.getStringExtra("access_token");
			String expiresIn = data.getStringExtra("expires_in");
			// Here an expires_in of "0" gives a token that has already expired, while the SDK
			// keeps such a token with no expiry.
			accessExpires = expiresIn == null ? 0 : System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
			if (isSessionValid())
				listener.onComplete(data.getExtras());
			else
				listener.onFacebookError(new FacebookError("The login answer holds no valid access token"));
		} else {
			listener.onCancel();
		}
	}
	
	public String request(String graphPath) throws IOException {
		return request(graphPath, new Bundle(), "GET");
	}
	
	/**
	 * Sends the params and the access token to the Graph path.
	 * @return the answer's body, an error answer's too
	 * @throws IOException if the Graph can't be reached
	 */
	public String request(String graphPath, Bundle params, String httpMethod) throws IOException {
		Bundle query = new Bundle(params);
		if (accessToken != null)
			query.putString("access_token", accessToken);
		StringBuilder form = new StringBuilder("format=json");
		for (String key : query.keySet())
			form.append('&').append(URLEncoder.encode(key, "UTF-8")).append('=')
					.append(URLEncoder.encode(query.getString(key), "UTF-8"));
		
		String url = System.getProperty(GRAPH_URL_PROPERTY, DEFAULT_GRAPH_URL) + graphPath;
		boolean post = "POST".equals(httpMethod);
		HttpURLConnection conn = (HttpURLConnection) new URL(post ? url : url + "?" + form).openConnection();
		try {
			conn.setRequestMethod(httpMethod);
			if (post) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(form.toString().getBytes("UTF-8"));
				out.close();
			}
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int read; (read = in.read(buffer)) != -1; )
				body.write(buffer, 0, read);
			in.close();
			return body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
