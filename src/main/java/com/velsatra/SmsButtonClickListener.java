/*
 * Plays the owner's click animation on the tapped view, then runs the SMS confirmation through
 * theatres.instance, which must already be set.
 */
package com.velsatra;

import android.view.View;

final class SmsButtonClickListener implements View.OnClickListener
{
	final theatres owner;
	SmsButtonClickListener(theatres owner)
	{
		this.owner = owner;
	}
	
	public final void onClick(View v)
	{
		v.startAnimation(owner.clickAnimation);
		Runnable runnable = new SmsConfirmRunnable(this);
		theatres.instance.runOnUiThread(runnable);
	}
}
