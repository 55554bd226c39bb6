/*
 * Gallery adapter over a fixed list of six media-type icons. Each icon is sized to the owner's
 * picture dimension and given the themed gallery item background. A view is built only when no
 * recycled view is offered; a recycled one is returned unchanged.
 */
package com.velsatra;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

public final class MediaTypeAdapter extends BaseAdapter {
	private int backgroundResource;

	private main owner;

	public MediaTypeAdapter(main owner, final Context c) {
		this.owner = owner;
		context = c;
		TypedArray attributes = owner.obtainStyledAttributes(GalleryAttrs.attrs);
		backgroundResource = attributes.getResourceId(0, 0);
		attributes.recycle();
		
		VelsaTra.trackPage("/mediaTypesSelectScreen"); 
	}

	/**
	 * Position maps directly to an icon, from 0 for movies to 5 for pictures, and getCount is this
	 * array's length.
	 */
	final Integer[] icons = { R.drawable.movies, R.drawable.dvd,
		R.drawable.tv, R.drawable.music, R.drawable.radio,
		R.drawable.pictures};

	@Override
	public int getCount() {
		return icons.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView retVal = null;
		if (convertView == null) {
			try {
				retVal = new ImageView(context);
				retVal.setImageResource(icons[position]);
				retVal.setScaleType(ImageView.ScaleType.FIT_CENTER);
				retVal.setLayoutParams(new Gallery.LayoutParams(
					main.pictureDim, main.pictureDim));
				retVal.setBackgroundResource(backgroundResource);
			} catch (Exception e) {
				// A toast is shown and whatever was built so far is returned, which is null only
				// if constructing the ImageView itself failed.
				owner.toaster.showToast("Exception in processing images");
			}
		} else {
			retVal = (ImageView) convertView;
		}
		return retVal;
	}

	private Context context;
}
