/*
 * Logs each call only; the real tracker sends hits to Google Analytics.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics tracker: sends nothing anywhere, only logs what it is told.
 */
public class GoogleAnalyticsTracker {
	private static final String TAG = "Analytics";
	private static final GoogleAnalyticsTracker tracker = new GoogleAnalyticsTracker();

	public static GoogleAnalyticsTracker getInstance() {
		return tracker;
	}

	public void start(String account, Context context) {
		Log.i(TAG, "start " + account);
	}

	public void trackPageView(String page) {
		Log.i(TAG, "page " + page);
	}

	public void trackEvent(String category, String action, String label, int value) {
		Log.i(TAG, "event " + category + " " + action + " " + label + " " + value);
	}

	public void dispatch() {
		Log.i(TAG, "dispatch");
	}

	public void stop() {
		Log.i(TAG, "stop");
	}
}
