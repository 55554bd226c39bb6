/*
 * Gallery adapter that shows one picture per device the owner screen found during a search. Its
 * count follows the owner's foundDevices collection. Each new view asks the owner's connection for
 * that device's info and decodes the received image, or falls back to a default drawable. Building
 * a view also writes the device name into the owner's search field. Errors while building are
 * reported by toast rather than thrown.
 */
package com.velsatra;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.valtanor.bluetooth.ConnectInfo;
import com.valtanor.settings.SettingsType;

public final class FoundDevicesAdapter extends BaseAdapter {
	private int backgroundResource;

	private favourites owner;

	public FoundDevicesAdapter(favourites owner, final Context context) {
		this.owner = owner;
		this.context = context;
		// Reads the themed galleryItemBackground; getResourceId returns 0 when the theme does not
		// define it.
		TypedArray a = owner.obtainStyledAttributes(GalleryAttrs.attrs);
		backgroundResource = a.getResourceId(0, 0);
		a.recycle();
		
		VelsaTra.trackPage("/searchsLoadScreen");
	}

	@Override
	public int getCount() {
		return owner.foundDevices.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView retVal = new ImageView(context);
		if (convertView == null) {
			try {
				// The value stored for this position is cast to Long and used as the device id for
				// the temp-settings lookup.
				ConnectInfo ci = owner.connection.getConnectInfo(
							SettingsType.SettingsType_Temp_e,
							((Long) owner.foundDevices.get(Integer.valueOf(position))).longValue());
				// Shows the default picture when the connection has no info for this device.
				if (ci == null) {
					retVal.setImageResource(R.drawable.default1);
				} else {
					// populate features of this device into Graphic

					owner.searchField.setText(ci.device.config.name);
					// fall back to the default image if the received one cannot be decoded
					Bitmap bitmap = BitmapFactory.decodeByteArray(ci.appImage, 0,  ci.appImage.length);

					if (bitmap==null){
						owner.notifier.showToast("System error: Bad image received from computer\n using default\n Retry the search if you prefer...");
						retVal.setImageResource(R.drawable.default1);
					}
					else{
						retVal.setImageBitmap(bitmap);						
					}
					
					retVal.setScaleType(ImageView.ScaleType.FIT_CENTER);
					retVal.setLayoutParams(new Gallery.LayoutParams(
						favourites.pictureSize, favourites.pictureSize));
					// Scale type, size and background are set only on the path where connection
					// info was found.
					retVal.setBackgroundResource(backgroundResource);
				}
			} catch (Exception e) {
				// After an exception the blank new ImageView is returned, with no image set.
				owner.notifier.showToast("System error: Memory error in search");
			}
		} else {
			retVal = (ImageView) convertView;
		}
		return retVal;
	}

	
	private Context context;
}
