/*
 * Builds cover-flow thumbnails from one feed's image URLs and serves them as views. loadCovers
 * walks the items of the feed entry picked by the feed type's ordinal. For each item it downloads
 * the image, draws a faded mirrored reflection below it and appends the ImageView to an array
 * shared with the adapter methods under the adapter's own lock. After each cover it posts a notify
 * task to the UI thread. At the end it posts a show task and dismisses the owner's progress
 * dialog, and getCount reports only the covers added so far.
 */
package com.velsatra;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.valtanor.ext.coverflow.CoverFlow;
import com.valtanor.ext.feed.FeedItem;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

public final class CoverFlowAdapter extends BaseAdapter {
	final theatres owner;

	public CoverFlowAdapter(theatres owner, final Context c) {
		this.owner = owner;
		context = c;
	}

	public boolean loadCovers(FeedType feedType) {
		synchronized (this) {
			// The array is sized to the full item count, but count only grows on successful
			// downloads, so the slots past count stay null.
			coverViews = new ImageView[owner.feedEntries[feedType.ordinal()].items.size()
			];
			count = 0;
		}
		Iterator<FeedItem> i;
		synchronized (this) {
			i = owner.feedEntries[feedType.ordinal()].items.iterator();
		}
		while (i.hasNext()) {
			final FeedItem e = i.next();

			final Bitmap bmImg = downloadBitmap(e.getImageUrl());

			// A failed or undecodable download gives null and the item is skipped, so positions
			// follow successful images rather than feed order.
			if (null == bmImg) {
				continue;
			}
			int origW = bmImg.getWidth();
			int origH = bmImg.getHeight();

			// generate the reflection from the icon
			Matrix flip = new Matrix();
			flip.preScale(1.0f, -1.0f);
			// This takes the lower half of the image flipped vertically, so a 100x80 image gives a
			// 100x40 bitmap of its rows 40 to 79, mirrored.
			Bitmap refl = Bitmap.createBitmap(bmImg, 0, origH / 2, origW, origH
			/ 2, flip, false);

			// create a new bitmap w/ room for the icon and its flipped lower half
			int gap = 4;
			// There is room for the image plus half its height: for a height of 80 this is 120
			// rows.
			Bitmap icon = Bitmap.createBitmap(origW, origH + origH / 2,
					Bitmap.Config.ARGB_8888);

			// copy in the icon, reflection and gap
			Canvas canvas = new Canvas(icon);
			canvas.drawBitmap(bmImg, 0, 0, null);
			// A default Paint fills this gap strip with opaque black.
			canvas.drawRect(0, origH, origW, origH + gap, new Paint());
			canvas.drawBitmap(refl, 0, origH + gap, null);

			// blend it to transparent
			Paint refPaint = new Paint();
			refPaint.setShader(new LinearGradient(0, bmImg.getHeight(), 0, icon
					.getHeight() + gap, 0x70ffffff, 0x00ffffff,
					Shader.TileMode.CLAMP));
			// DST_IN keeps the pixels already drawn but scales their alpha by the gradient. The
			// reflection fades from alpha 0x70 at its top to fully transparent at the bottom, and
			// the gradient's own RGB is ignored.
			refPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			canvas.drawRect(0, origH, origW, icon.getHeight() + gap, refPaint);

			ImageView coverView = new ImageView(context);
			coverView.setImageBitmap(icon);
			coverView.setLayoutParams(new CoverFlow.LayoutParams(
					theatres.coverWidth, theatres.coverHeight));
			coverView.setScaleType(ImageView.ScaleType.MATRIX);

			synchronized (this) {
				// Count is incremented under the same lock that getCount and getView use, so both
				// see the new entry together.
				coverViews[count++] = coverView;
			}
			// A notify is posted per cover so the cover flow grows as each download finishes
			// instead of after the whole feed.
			theatres.instance.runOnUiThread(new NotifyAdapterRunnable(this));
		}

		// This runs after the loop even when every download failed and no cover was added.
		theatres.instance.runOnUiThread(new ShowTheatresRunnable(this));
		if (owner.progressDialog != null) {
			owner.progressDialog.dismiss();
		}
		return true;
	}

	@Override
	public int getCount() {
		synchronized (this) {
			return count;
		}
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView retVal;

		if (convertView == null) {
			synchronized (this) {
				// This reads a prebuilt cover, so position must be below count.
				retVal = coverViews[position];
			}
		} else {
			retVal = (ImageView) convertView;
		}

		return retVal;
	}

	/**
	 * Returns null when an IOException occurs or when BitmapFactory cannot decode the stream.
	 */
	private static Bitmap downloadBitmap(URL url) {
		Bitmap retVal = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.connect();

			InputStream is = conn.getInputStream();
			retVal = BitmapFactory.decodeStream(is);
			is.close();
			conn.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return retVal;
	}

	// icons/images referenced in the list
	private ImageView[] coverViews;
	private int count = 0;

	// context to attach view to
	private Context context;
}
