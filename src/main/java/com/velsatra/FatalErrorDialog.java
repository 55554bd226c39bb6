package com.velsatra;

import android.app.AlertDialog;

final class FatalErrorDialog implements Runnable
{
	final NetworkWaiter waiter;
	FatalErrorDialog(NetworkWaiter waiter)
	{
		this.waiter = waiter;
	}
	
	/**
	 * Shown on the root activity, so VelsaTra.instance must be set. What OK does is up to
	 * ForceExitClickListener.
	 */
	public final void run()
	{
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(VelsaTra.instance);
    	alertBuilder.setMessage("No network available. Please connect to the Internet and start the app again. This free version will not work without Internet connectivity.")
	       .setPositiveButton("OK",new ForceExitClickListener(this));
    	alertBuilder.setTitle("Fatal Error");
    	AlertDialog alert = alertBuilder.create();
    	alert.show();
	}
}
