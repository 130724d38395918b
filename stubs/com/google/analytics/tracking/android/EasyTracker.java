package com.google.analytics.tracking.android;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Google Analytics SDK, which no registry serves; analytics services are not
 * rebuilt. It sends nothing and logs each hit.
 */
public class EasyTracker {
	static final String TAG = "EasyTracker";
	private static final EasyTracker INSTANCE = new EasyTracker();
	private static final Tracker TRACKER = new Tracker();
	
	public static EasyTracker getInstance() {
		return INSTANCE;
	}
	
	public static Tracker getTracker() {
		return TRACKER;
	}
	
	public void activityStart(Activity activity) {
		Log.i(TAG, "start " + activity.getClass().getSimpleName());
	}
	
	public void activityStop(Activity activity) {
		Log.i(TAG, "stop " + activity.getClass().getSimpleName());
	}
}
