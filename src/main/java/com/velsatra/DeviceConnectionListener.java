package com.velsatra;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.valtanor.bluetooth.CommWrapper;
import com.valtanor.bluetooth.ConnectInfo;
import com.valtanor.callback.ConnectionListener;
import com.valtanor.settings.SettingsType;

/**
 * Updates the device picture when the connection changes. onConnectionChanged posts run() to the
 * UI thread.
 */
public final class DeviceConnectionListener implements ConnectionListener, Runnable
{
	private Drawable placeholder;
	private ImageView imageView;
	private Activity activity;
	private CommWrapper device = CommWrapper.instance;
	private int currentTab = 0;
	
	/**
	 * Instantiates a new device connection listener.
	 * 
	 * @param activity the activity
	 */
	DeviceConnectionListener(Activity activity)
	{
		this.activity = activity;
		device = CommWrapper.instance;
		// The tab is read once here, so later tab switches are not seen. VelsaTra.instance
		// must already be set.
		currentTab = VelsaTra.currentTabHost().getCurrentTab();
	}
	
	/**
	 * Shows the placeholder in the place of the device's picture when no device is connected.
	 * 
	 * @param imageView the image view
	 * @param placeholder the placeholder
	 * 
	 */
	private void showPlaceholder(ImageView imageView, Drawable placeholder)
	{
		// The placeholder shows only when there is no device or the connected id is negative,
		// meaning nothing is connected.
		if(imageView != null && (device == null || device.getConnectedId() < 0))
		{
			imageView.setImageDrawable(placeholder);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			showToast("No Devices Connected");
		}
	}
	
	@Override
	public final void onConnectionChanged()
	{
		//Code we want to run on the UI thread
		activity.runOnUiThread(this);
	}
	
	/**
	 * Shows the connected device's picture, or the placeholder if there is none.
	 * 
	 * @param imageView the image view
	 * @param placeholder the placeholder
	 */
	public final void updateImage(ImageView imageView, Drawable placeholder)
	{
		// Only the first view and placeholder are kept, and run() uses them later.
		if (this.imageView == null)
		{
			this.imageView = imageView;
			this.placeholder = placeholder;
		}
		if(device == null)
			showPlaceholder(imageView,placeholder);
		else if(currentTab == 0)
		{
			// The picture is refreshed only when this listener was created on the first tab.
			long deviceId = device.getConnectedId();
			if(deviceId < 0)
				showPlaceholder(imageView,placeholder);
			else
			{
				ConnectInfo ci = device.getConnectInfo(SettingsType.SettingsType_Persistent_e, deviceId);
				// An empty appImage means there is no stored picture, and the view is left as it
				// is.
				if (ci != null && ci.appImage.length > 0)
				{
					Bitmap bitmap = BitmapFactory.decodeByteArray(ci.appImage, 0, ci.appImage.length);
					if(bitmap == null)
					{
						showToast("Could not create image for:" + ci.device.config.name);
						showPlaceholder(imageView,placeholder);
					}
					else if(imageView != null)
					{
						imageView.setImageBitmap(bitmap);
						imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
						showToast("Connection successful. Observe connection icon at top of screen");
					}
				}
			}
			// favourites.hideStatus runs after every first-tab update, whether or not a picture
			// was found.
			favourites f = favourites.getInstance();
			if(f != null)
				f.hideStatus();
		}
	}
	
	/**
	 * Shows the specified toast message.
	 * 
	 * @param text the text to be shown in the message
	 */
	public final void showToast(String text)
	{
		// No toast is shown when there is no device or notifications are disabled.
		if (device != null && CommWrapper.instance.notifyEnabled)
		{
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

			View internalView = inflater.inflate (R.layout.incoming_message_panel, null);
			TextView tv = (TextView) internalView.findViewById(R.id.message);
			tv.setText(text);
			
			Toast toast = new Toast(activity);
			toast.setView(internalView);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.show();
		}
	}
	
	public final void run()
	{
		device = CommWrapper.instance;
		// On a later tab with a device connected, this switches back to tab 0 instead.
		if(currentTab > 0 && device.getConnectedId() >= 0)
			VelsaTra.currentTabHost().setCurrentTab(0);
		else
		{
			showPlaceholder(imageView,placeholder);
			// hideStatus runs only when nothing is connected, connecting or discovering, and only
			// if the activity is a favourites.
			if (device.getConnectedId() < 0 && !device.isConnecting() && !device.isSearching())
			{
				favourites f = null;
				try
				{
					f = (favourites)activity;
				}catch(ClassCastException cce){}
				if(f != null)
					f.hideStatus();
			}
		}
	}
}
