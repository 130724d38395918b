/*
 * Holds a Facebook session for the share screen, restoring a token saved in default shared
 * preferences and starting a login when the session is not valid. Friend lists and wall posts run
 * on AsyncTasks; each reports an Errors code that onPostExecute turns into an adapter refresh, an
 * activity finish or one of the activity's error displays. The friend list and the selected friend
 * live here, and the adapter registered through registerAdapter reads them. registerAdapter must
 * be called before friends arrive or select is called, since both paths call the adapter. A post
 * refused with error code 0 is kept, a new login starts, and onComplete saves the new token and
 * sends the post again.
 */
package com.cysavan.salivasaver.facebook;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.BaseAdapter;

import com.cysavan.salivasaver.error.AsyncTaskErrorObject;
import com.cysavan.salivasaver.error.Errors;
import com.cysavan.salivasaver.facebook.base.DialogError;
import com.cysavan.salivasaver.facebook.base.Facebook;
import com.cysavan.salivasaver.facebook.base.FacebookError;
import com.cysavan.salivasaver.facebook.base.Util;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookModel implements Facebook.DialogListener{
	private static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	private static final String FB_TOKEN_SHARED_PREF_KEY = "FacebookToken";
	private static final String FB_EXPIRES_SHARED_PREF_KEY = "FacebookExpires";
	private static final String POSTED_PICTURE = "http://gstatic.com/android/market/com.cysavan.salivasaver/f-705-2";
	private static final String POSTED_LINK = "https://market.android.com/details?id=com.cysavan.salivasaver&feature=search_result";
	private static final String POSTED_NAME = "SalSa Économiseur de Salive";
	private BaseAdapter adapter;
	private FacebookShareActivity act;
	private Facebook facebook = new Facebook(APP_ID);
	private List<FBFriend> friends;
	/** The id and message of a post refused for its token, sent again once login completes. */
	private String[] pendingPost;

	/**
	 * Token and expiry go under separate keys, each in its own commit; the constructor reads both
	 * back.
	 */
	private void saveFBToken(String accessToken, long accessExpires) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(act);
		prefs.edit().putString(FB_TOKEN_SHARED_PREF_KEY,accessToken).commit();
		prefs.edit().putLong(FB_EXPIRES_SHARED_PREF_KEY,accessExpires).commit();
	}
	
	public FacebookModel(FacebookShareActivity act){
		this.act = act;
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.act);
		String accessToken = prefs.getString(FB_TOKEN_SHARED_PREF_KEY, null);
		long expires = prefs.getLong(FB_EXPIRES_SHARED_PREF_KEY, 0);
		// A saved session needs both values: a null token or an expiry of 0 counts as nothing
		// saved. Both branches build the same client with the publish_stream permission, and only
		// this branch also restores token and expiry.
		if(accessToken!=null && expires!=0){
			facebook = new Facebook(APP_ID,act,new String[]{ "publish_stream" },this);
			facebook.setAccessToken(accessToken);
			facebook.setAccessExpires(expires);
		}else
			facebook = new Facebook(APP_ID,act,new String[]{ "publish_stream" },this);
		friends = new ArrayList<FBFriend>();
	}

	/**
	 * Returns true only for an already valid session; otherwise it starts a login and returns
	 * false, and the outcome arrives later through the listener callbacks below.
	 */
	public boolean connected() {
		boolean result = false;
		if(facebook.isSessionValid()){
			result = true;
		}else{
			facebook.authorize();
		}
		return result;
	}

	@Override
	public void onComplete(Bundle values) {
		// Saving here lets the next constructor restore this session instead of logging in again.
		saveFBToken(facebook.getAccessToken(), facebook.getAccessExpires());
		if(pendingPost != null){
			postOnWall(pendingPost[0], pendingPost[1]);
			pendingPost = null;
		}
	}

	@Override
	public void onFacebookError(FacebookError e) {
		act.displayFacebookError();
	}

	@Override
	public void onError(DialogError e) {
		act.displayFacebookError();
		
	}

	@Override
	public void onCancel() {
		act.cancel();
	}

	/**
	 * Must receive the activity's onActivityResult arguments so the client can finish a login
	 * begun by authorize.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		facebook.authorizeCallback(requestCode, resultCode, data);
	}

	public void retrieveFriends() {
		// The single null argument is never read by doInBackground.
		new GetFriendsTask().execute((Void)null);
	}
	
	
	public void postOnWall(String fbId, String message) {
		new PostOnWallTask().execute(fbId,message);
	}

	private class GetFriendsTask extends AsyncTask<Void,Void,AsyncTaskErrorObject<Void>>{

		@Override
		protected AsyncTaskErrorObject<Void> doInBackground(Void... params) {
			AsyncTaskErrorObject<Void> result;
			try {
				String res = facebook.request("me/friends");
				JSONObject json = Util.parseJson(res);
				JSONArray jsonFriends = json.getJSONArray("data");
				// A new list replaces the old one, so the adapter sees it only after
				// notifyDataSetChanged makes it call getItemList again.
				friends = new ArrayList<FBFriend>(jsonFriends.length());
				for(int i =0; i < jsonFriends.length();i++){
					FBFriend newFriend = new FBFriend(jsonFriends.getJSONObject(i));
					friends.add(newFriend);
				}
				// Neither task returns a value, so only the error code in the result matters.
				result = new AsyncTaskErrorObject<Void>(null, Errors.NO_ERROR);
			} catch (MalformedURLException e) {
				result = new AsyncTaskErrorObject<Void>(null, Errors.FACEBOOK_ERROR);
			} catch (IOException e) {
				result = new AsyncTaskErrorObject<Void>(null, Errors.NETWORK_UNKNOWN_ERROR);
			} catch (JSONException e) {
				result = new AsyncTaskErrorObject<Void>(null, Errors.JSON_PARSE_ERROR);
			} catch (FacebookError e) {
				result = new AsyncTaskErrorObject<Void>(null, Errors.FACEBOOK_ERROR);
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(AsyncTaskErrorObject<Void> result) {
			// Runs on the UI thread. Any other code falls to default and nothing is shown; this
			// task never produces FACEBOOK_TOKEN_ERROR.
			switch(result.getError()){
				case NO_ERROR:
					adapter.notifyDataSetChanged();
					break;
				case NETWORK_UNKNOWN_ERROR:
					act.displayNetworkError();
					break;
				case JSON_PARSE_ERROR:
				case FACEBOOK_ERROR:
					act.displayFacebookError();
					break;
				default:
					break;
			}
		}
	}
	
	private class PostOnWallTask extends AsyncTask<String,Void,AsyncTaskErrorObject<Void>>{

		@Override
		protected AsyncTaskErrorObject<Void> doInBackground(String... params) {
			AsyncTaskErrorObject<Void> result;
			// Index 0 is the target id and index 1 the message, in the order postOnWall passes
			// them.
			String fbId = params[0];
			String message = params[1];
			try {
				Bundle bundle = new Bundle();
				bundle.putString("message", message);
				bundle.putString("picture", POSTED_PICTURE);
				bundle.putString("link", POSTED_LINK);
				bundle.putString("name", POSTED_NAME);
				// Posts to the target's feed path, for example "1234/feed" for id 1234; picture,
				// link and name are constants, so only the message differs between posts.
				String res = facebook.request(fbId+"/feed", bundle, "POST");
				// The parsed value is discarded; only the exceptions parsing may throw decide the
				// outcome.
				Util.parseJson(res);
				result = new AsyncTaskErrorObject<Void>(null, Errors.NO_ERROR);
			} catch (MalformedURLException e) {
				result = new AsyncTaskErrorObject<Void>(null, Errors.FACEBOOK_ERROR);
			} catch (IOException e) {
				result = new AsyncTaskErrorObject<Void>(null, Errors.NETWORK_UNKNOWN_ERROR);
			} catch (JSONException e) {
				result = new AsyncTaskErrorObject<Void>(null, Errors.JSON_PARSE_ERROR);
			} catch (FacebookError e) {
				// Error code 0 becomes a token error, which leads to a new login instead of an
				// error dialog; the post is kept to be sent again after it.
				if(e.getErrorCode() == 0){
					pendingPost = params;
					result = new AsyncTaskErrorObject<Void>(null, Errors.FACEBOOK_TOKEN_ERROR);
				}else{
					result = new AsyncTaskErrorObject<Void>(null, Errors.FACEBOOK_ERROR);
				}
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(AsyncTaskErrorObject<Void> result) {
			switch(result.getError()){
				case NO_ERROR:
					// Success closes the share screen.
					act.finish();
					break;
				case NETWORK_UNKNOWN_ERROR:
					act.displayNetworkError();
					break;
				case JSON_PARSE_ERROR:
				case FACEBOOK_ERROR:
					act.displayFacebookError();
					break;
				case FACEBOOK_TOKEN_ERROR:
					// Logs in again; onComplete then sends the kept post again.
					facebook.authorize();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Null until select is called; the activity reads it to choose where to post.
	 */
	private FBFriend selectedFriend = null;

	public void registerAdapter(FriendsAdapter adapter) {
		this.adapter = adapter;
	}

	public FBFriend getSelectedItem() {
		return selectedFriend;
	}

	public List<FBFriend> getItemList() {
		// Sorts the list in place on each call, so the list the adapter already holds is reordered
		// by name too.
		Collections.sort(friends,FBFriend.getNameComparator());
		return friends;
	}

	public void select(FBFriend item) {
		selectedFriend = item;
		// Invalidating redraws the rows, so getView re-evaluates which row matches the new
		// selection.
		adapter.notifyDataSetInvalidated();
	}
}
