package com.valtanor.bluetooth;

import android.widget.Toast;

/**
 * Shows a connection error in a toast on the wrapper's activity; runs on the UI thread.
 */
final class ErrorToast implements Runnable
{
	private BluetoothWrapper owner;
	private String text;

	ErrorToast(BluetoothWrapper owner, String errMsg, String deviceName, int result)
	{
		this.owner = owner;
		// Same parts as the dialog, on one line: "Error in Connecting:PC: Error:-1".
		this.text = errMsg + deviceName + ": Error:" + result;
	}

	@Override
	public final void run()
	{
		Toast.makeText(owner.activity, text, Toast.LENGTH_LONG).show();
	}
}
