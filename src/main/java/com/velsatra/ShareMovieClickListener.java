package com.velsatra;

import android.content.DialogInterface;

/**
 * Closes the dialog and runs the share task on the theatres screen
 *
 */
final class ShareMovieClickListener implements DialogInterface.OnClickListener 
{
	final ShareMoviePrompt owner;
	ShareMovieClickListener(ShareMoviePrompt parent)
	{
		this.owner = parent;
	}

	@Override
	public final void onClick(DialogInterface dialog,int which)
	{
		dialog.cancel();
		
		ShareMovieTask task = new ShareMovieTask(this);
		theatres.instance.runOnUiThread(task);
	}

}
