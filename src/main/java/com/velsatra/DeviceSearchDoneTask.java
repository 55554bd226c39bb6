/*
 * Runnable that finishes a device search on the owner screen. It clears the progress dialog, then
 * either shows the results panel and refreshes the gallery or reveals the no-results widget. A
 * toast is shown in both cases, and finally the searching flag is cleared.
 */
package com.velsatra;

import android.app.Activity;
import android.util.Log;
import android.view.View;

final class DeviceSearchDoneTask implements Runnable{
	private favourites owner;
	private Activity activity;

	DeviceSearchDoneTask(favourites owner, Activity activity) {
		this.owner = owner;
		this.activity = activity;
	}

	public void run() {
		Log.d("VelsaTra.favorites", "DeviceFindingCompletedCallback()");
		if (owner.progressDialog != null) {
			owner.progressDialog.dismiss();
			// The field is nulled so later checks of the owner see no dialog left to dismiss.
			owner.progressDialog = null;
		}

		Log.d("VelsaTra.favorites", "CurResults size in end inquiry:" //$NON-NLS-1$
				+ owner.foundDevices.size());
		if (owner.foundDevices.size() > 0) {
			Log.d("VelsaTra.favorites", "Processing found results"); //$NON-NLS-1$
			owner.searchPanel.setVisibility(View.VISIBLE);
			VelsaTra.trackPage("/searchsLoadScreen");
			owner.galleryAdapter.notifyDataSetChanged();

			String devFoundStr = activity
					.getResources().getString(
							R.string.search_info_msg);
			owner.notifier.showToast(devFoundStr);
		} else {
			Log.d("VelsaTra.favorites", "Processing no found results"); //$NON-NLS-1$
			owner.findViewById(R.id.widget120).setVisibility(View.VISIBLE);
			owner.notifier.showToast("No devices found");
		}
		// The flag is cleared on both branches, including when nothing was found.
		owner.searching = Boolean.FALSE;

	}
}
