/*
 * Shows an indeterminate progress dialog with an empty title and the given message, and stores it
 * where ProgressDialogDismisser finds it.
 */
package com.velsatra;

import android.app.ProgressDialog;

final class ProgressDialogShower implements Runnable
{
	private final String message;
	private favourites owner;
	ProgressDialogShower(favourites owner, String message)
	{
		this.owner = owner;
		this.message = message;
	}
	
	public final void run()
	{
		owner.progressDialog = ProgressDialog.show(owner, "", message, true);
	}
}
