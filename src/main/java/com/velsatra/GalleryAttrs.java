package com.velsatra;

/**
 * Fancy attributes for the Gallery
 */
public final class GalleryAttrs {
	/**
	 * Single attribute, read at index 0 by the gallery adapters.
	 */
	public static final int[] attrs = {
				android.R.attr.galleryItemBackground
			};
}
