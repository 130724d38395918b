package com.google.analytics.tracking.android;

import android.util.Log;

/**
 * Stand-in for the Google Analytics SDK, which no registry serves; analytics services are not
 * rebuilt. It sends nothing and logs each event.
 */
public class Tracker {
	public void sendEvent(String category, String action, String label, Long value) {
		Log.i(EasyTracker.TAG, "event " + category + "/" + action + "/" + label + "/" + value);
	}
}
