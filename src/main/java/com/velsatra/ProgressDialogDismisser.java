/*
 * Dismisses and clears the owner's progress dialog; a second run finds null and does nothing.
 */
package com.velsatra;

final class ProgressDialogDismisser implements Runnable
{
	private favourites owner;
	ProgressDialogDismisser(favourites owner)
	{
		this.owner = owner;
	}
	
	public final void run()
	{
		if (owner.progressDialog != null)
		{
			owner.progressDialog.dismiss();
			owner.progressDialog = null;
		}
	}
}
