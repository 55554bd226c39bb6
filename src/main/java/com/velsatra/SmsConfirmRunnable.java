/*
 * Asks for confirmation before movie info is sent by SMS, in a dialog on theatres.instance. Both
 * button listeners receive this runnable, and through it the listener and its owner. What OK and
 * Cancel do is up to those listeners.
 */
package com.velsatra;

import android.app.AlertDialog;

final class SmsConfirmRunnable implements Runnable
{
	final SmsButtonClickListener listener;
	SmsConfirmRunnable(SmsButtonClickListener listener)
	{
		this.listener = listener;
	}
	
	public final void run()
	{
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(theatres.instance);
    	alertBuilder.setMessage("Sending movie info via SMS?")
	       .setPositiveButton("OK",new ShareMovieClickListener(this))
	       .setNegativeButton("Cancel",new CancelClickListener(this));
    	
    	AlertDialog alert = alertBuilder.create();
    	alert.show();
	}
}
