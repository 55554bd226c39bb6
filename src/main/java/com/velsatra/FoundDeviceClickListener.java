/*
 * When a found device is tapped, looks up its temporary ConnectInfo, copies the device name into
 * the search field and shows its address, name, vendor and model as a toast. Entries that have no
 * temporary info are ignored.
 */
package com.velsatra;

import android.view.View;
import android.widget.AdapterView;
import com.valtanor.bluetooth.ConnectInfo;
import com.valtanor.settings.SettingsType;

final class FoundDeviceClickListener implements AdapterView.OnItemClickListener
{
	private favourites owner;
	FoundDeviceClickListener(favourites owner)
	{
		this.owner = owner;
	}
	
	public final void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3)
	{
		ConnectInfo ci = owner.connection.getConnectInfo(SettingsType.SettingsType_Temp_e, ((Long) owner.foundDevices.get(index)).longValue());
		if(ci != null)
		{
			owner.searchField.setText(ci.device.config.name);
			String msg = "" + ci.device.config.address + "\n" + 
			ci.device.config.name + "\n" + ci.device.config.vendor + "\n" + ci.device.config.model;
			owner.notifier.showToast(msg);
	
		}
	}
}
