/*
 * Waits up to 60 seconds on connectivityManager, or until it is notified, then posts the fatal
 * error dialog on the root activity if no network is connected or connecting.
 */
package com.velsatra;

import android.net.NetworkInfo;

final class NetworkWaiter implements Runnable
{
	final NetworkChangeReceiver receiver;
	NetworkWaiter(NetworkChangeReceiver receiver)
	{
		this.receiver = receiver;
	}
	
	public final void run()
	{
		synchronized (receiver.owner.connectivityManager)
		{
			try
			{
				receiver.owner.connectivityManager.wait(60000);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		NetworkInfo ni = receiver.owner.connectivityManager.getActiveNetworkInfo();
		if((ni == null) || (!(ni.isConnectedOrConnecting()))){
			VelsaTra.instance.runOnUiThread(new FatalErrorDialog(this));
		}
	}
}
