package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics tracker: sends nothing anywhere, only logs what it is told.
 */
public class b {
	private static final String TAG = "Analytics";
	private static final b tracker = new b();

	public static b a() {
		return tracker;
	}

	public void a(String account, Context context) {
		Log.i(TAG, "start " + account);
	}

	public void a(String page) {
		Log.i(TAG, "page " + page);
	}

	public void a(String category, String action, String label, int value) {
		Log.i(TAG, "event " + category + " " + action + " " + label + " " + value);
	}

	public void b() {
		Log.i(TAG, "dispatch");
	}

	public void d() {
		Log.i(TAG, "stop");
	}
}
