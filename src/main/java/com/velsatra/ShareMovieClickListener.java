package com.velsatra;

import android.content.DialogInterface;

/**
 * Closes the dialog and runs the share task off the UI thread
 *
 */
final class ShareMovieClickListener implements DialogInterface.OnClickListener 
{
	final SmsConfirmRunnable owner;
	ShareMovieClickListener(SmsConfirmRunnable parent)
	{
		this.owner = parent;
	}

	@Override
	public final void onClick(DialogInterface dialog,int which)
	{
		dialog.cancel();
		
		ShareMovieTask task = new ShareMovieTask(this);
		// The share task gets its own thread so this callback, which runs on the UI thread,
		// returns at once.
		new Thread(task).start();
	}

}
