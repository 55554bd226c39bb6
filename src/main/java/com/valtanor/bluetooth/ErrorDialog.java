package com.valtanor.bluetooth;

import android.app.AlertDialog;

/**
 * Shows a connection error in a dialog on the wrapper's activity; runs on the UI thread.
 */
final class ErrorDialog implements Runnable
{
	private BluetoothWrapper owner;
	private String text;

	ErrorDialog(BluetoothWrapper owner, String errMsg, String deviceName, int result)
	{
		this.owner = owner;
		// Device name follows the message, then the result on its own line: "No picture
		// from:PC\nError:-2".
		this.text = errMsg + deviceName + "\nError:" + result;
	}

	@Override
	public final void run()
	{
		AlertDialog dialog = new AlertDialog.Builder(owner.activity).setMessage(text)
				.setPositiveButton("OK", new DialogCancelListener(this)).create();
		dialog.setTitle("Error");
		dialog.show();
	}
}
