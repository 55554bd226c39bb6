/*
 * Preference screen built from R.xml.preferences that records a page view when it is created.
 */
package com.velsatra;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class PreferencesFromXml extends PreferenceActivity {
	/**
	 * These are public and not final, so any code can reassign these key strings.
	 */
	public static String helpPromptsKey = "help_prompts_preference";
	public static String autoBtOnKey = "auto_bt_on_preference";
	public static String autoPauseOnCallKey = "auto_pause_on_call_preference";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		VelsaTra.trackPage("/prefsScreen");
	}

}
