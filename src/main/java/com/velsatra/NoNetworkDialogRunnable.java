/*
 * Shows a "Fatal Error" alert saying no network is available. Its only button is OK, which is
 * wired to an ExitDialogClickListener that receives this runnable.
 */
package com.velsatra;

import android.app.AlertDialog;

/**
 * Tells the user that no network is available
 *
 */
final class NoNetworkDialogRunnable implements Runnable
{
	final VelsaTra owner;

	NoNetworkDialogRunnable(VelsaTra parent)
	{
		owner = parent;
    }

	@Override
	public final void run()
	{
		// The builder uses the static VelsaTra.instance rather than owner, so that field must be
		// set when run() executes, and run() must be called on the UI thread for show() to work.
		AlertDialog.Builder builder = new AlertDialog.Builder(VelsaTra.instance);

		builder.setMessage("No network available. Please connect to the Internet and start the app again. This free version will not work without Internet connectivity.")
		       .setPositiveButton("OK", new ExitDialogClickListener(this));
		
		builder.setTitle("Fatal Error");
		    
		AlertDialog alert = builder.create();
		
		alert.show();
	}
}
