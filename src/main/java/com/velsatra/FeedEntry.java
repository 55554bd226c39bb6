/*
 * Holds one feed's type, item list and URL; a new entry starts with FeedType_Total and a null list
 * and URL.
 */
package com.velsatra;

import java.util.List;

final class FeedEntry {
	private FeedEntry(theatres t, byte marker) {
		owner = t;
		feedType = FeedType.FeedType_Total;
		items = null;
		url = null;
	}

	FeedEntry(theatres t) {
		this(t, (byte) 0);
	}

	private theatres owner;
	public FeedType feedType;
	public List items;
	public String url;
}
