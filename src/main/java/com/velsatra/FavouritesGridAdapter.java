/*
 * Fills a grid with the stored pictures of favourite devices. Each position maps through
 * owner.favouriteEntries to a Long id, and that id's persistent ConnectInfo holds the image bytes.
 * getCount follows the size of that list, or is 0 while the list is null, and getView decodes the
 * bytes for each cell. Item and item id are the position itself.
 */
package com.velsatra;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import com.valtanor.bluetooth.ConnectInfo;
import com.valtanor.settings.SettingsType;

public final class FavouritesGridAdapter extends BaseAdapter
{
	private Context context;
	private int backgroundRes;
	private favourites owner;

	public FavouritesGridAdapter(favourites owner, Context context)
	{
		super();
		this.owner = owner;
		this.context = context;
		// The cell background is the first attribute of GalleryAttrs.attrs, or 0 if the theme does
		// not set it; the TypedArray is recycled as soon as it has been read.
		TypedArray a = owner.obtainStyledAttributes(GalleryAttrs.attrs);
		backgroundRes = a.getResourceId(0, 0);
		a.recycle();

		VelsaTra.trackPage("/favsLoadScreen");
	}

	public final int getCount()
	{
		return
		owner.favouriteEntries != null ? owner.favouriteEntries.size() : 0;
	}

	public final Object getItem(int position)
	{
		return position;
	}

	public final long getItemId(int position)
	{
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent)
	{
		ImageView imageView = null;
		// A new view is set up and filled; a convertView gets the picture of its new position.
		if (convertView == null)
		{
			try
			{
				imageView = new ImageView(context);
				// Cells are square, favourites.pictureSize on each side, with 8 pixels of padding.
				imageView.setLayoutParams(new AbsListView.LayoutParams(favourites.pictureSize, favourites.pictureSize));
				imageView.setAdjustViewBounds(false);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setPadding(8, 8, 8, 8);
				// For example, position 2 reads favouriteEntries.get(2), which must be a Long, and
				// uses its value as the settings key.
				ConnectInfo ci = owner.connection.getConnectInfo(SettingsType.SettingsType_Persistent_e, ((Long) owner.favouriteEntries.get(position)).longValue());
				// Returns the empty cell when there is no persistent entry or the bytes do not
				// decode. The catch below covers exceptions.
				if (ci == null)
				{
					return imageView;
				}
				Bitmap bitmap = BitmapFactory.decodeByteArray(ci.appImage, 0, ci.appImage.length);
				if (bitmap == null)
				{
					return imageView;
				}
				imageView.setImageBitmap(bitmap);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// Only a cell whose picture decoded gets FIT_CENTER and the styled background.
				imageView.setBackgroundResource(backgroundRes);
			}
			catch (Exception e)
			{
				// null if the view itself could not be created
				return imageView;
			}
		}
		else
		{
			try
			{
				imageView = (ImageView) convertView;
				ConnectInfo ci = owner.connection.getConnectInfo(SettingsType.SettingsType_Persistent_e, ((Long) owner.favouriteEntries.get(position)).longValue());
				// A recycled cell keeps the background and scale type it was created with. A
				// missing entry or undecodable bytes give a null bitmap, which clears the old
				// picture.
				imageView.setImageBitmap(ci == null ? null : BitmapFactory.decodeByteArray(ci.appImage, 0, ci.appImage.length));
			}
			catch (Exception e)
			{
				return null;
			}
		}
		return imageView;
	}
}
