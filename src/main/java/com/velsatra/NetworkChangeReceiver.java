package com.velsatra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts a background network check whenever the broadcast is received
 *
 */
final class NetworkChangeReceiver extends BroadcastReceiver 
{
	final VelsaTra owner;

	NetworkChangeReceiver(VelsaTra parent)
    {
		owner = parent;
    }

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		// The check runs on a new thread because onReceive runs on the main thread and has to
		// return quickly.
		new Thread(new NetworkWaiter(this)).start();
	}
}
