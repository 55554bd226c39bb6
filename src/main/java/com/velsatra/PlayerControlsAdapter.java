/*
 * Supplies a gallery with one fixed player-control icon per position, nine in all. Item and item
 * id are the position. The constructor reads the cell background from the styled attributes and
 * records a page view.
 */
package com.velsatra;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

public final class PlayerControlsAdapter extends BaseAdapter {
	private Context context;
	private int backgroundRes;
	private main owner;

	public PlayerControlsAdapter(main owner, Context context) {
		this.owner = owner;
		this.context = context;
		TypedArray a = owner.obtainStyledAttributes(GalleryAttrs.attrs);
		backgroundRes = a.getResourceId(0, 0);
		a.recycle();
		
		VelsaTra.trackPage("/playerScreen");
	}

	/**
	 * Position indexes this array: 0 is play, 1 is pause, and so on up to 8 for prevchap. getCount
	 * returns its length.
	 */
	private final Integer[] playIcons = {
			R.drawable.play, R.drawable.pause,
			R.drawable.stop, R.drawable.rewind,
			R.drawable.ff, R.drawable.skip_back,
			R.drawable.skip_fwd, R.drawable.nextchap, 
			R.drawable.prevchap
	}; 

	public final int getCount() { return playIcons.length; }

	public final Object getItem(int position) { return position; }

	public final long getItemId(int position) { return position; }
	
	public final View getView(int position, View convertView, ViewGroup parent) {

		ImageView imageView = null;
		if (convertView == null) {
			try {
				imageView = new ImageView(context);
				imageView.setImageResource(playIcons[position]);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setLayoutParams(new Gallery.LayoutParams(main.pictureDim, main.pictureDim));
				imageView.setBackgroundResource(backgroundRes);
			} catch (Exception e) {
				owner.toaster.showToast("System error: Memory error in image load for player");
			}
		} else {
			imageView = (ImageView) convertView;
		}
		return imageView;
	}
}
