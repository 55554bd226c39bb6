/*
 * When a favourite entry is tapped, looks up the persistent ConnectInfo for that index and shows
 * its address, name, vendor and model on four lines through owner.notifier. Tapping an entry that
 * has no stored info does nothing.
 */
package com.velsatra;

import android.view.View;
import android.widget.AdapterView;
import com.valtanor.bluetooth.ConnectInfo;
import com.valtanor.settings.SettingsType;

final class FavouritesItemClickListener implements AdapterView.OnItemClickListener
{
	private favourites owner;
	FavouritesItemClickListener(favourites owner)
	{
		this.owner = owner;
	}
	
	public final void onItemClick(AdapterView<?> arg0, View arg1, int index,
			long arg3)
	{
		ConnectInfo ci = owner.connection.getConnectInfo(SettingsType.SettingsType_Persistent_e, ((Long) owner.favouriteEntries.get(index)).longValue());
		if(ci != null)
		{
			String msg = "" + ci.device.config.address + "\n" + 
			ci.device.config.name + "\n" + ci.device.config.vendor + "\n" + ci.device.config.model;
			owner.notifier.showToast(msg);
	
		}
	}
}
