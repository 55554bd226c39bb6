/*
 * Shows the about layout and hands clicks on its close button to AboutCloseClickListener.
 */
package com.velsatra;

import android.app.Activity;
import android.os.Bundle;

public class About extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		findViewById(R.id.about_close).setOnClickListener(new AboutCloseClickListener(this));
	}
}
