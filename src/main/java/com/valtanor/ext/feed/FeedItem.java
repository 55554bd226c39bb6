package com.valtanor.ext.feed;

import java.net.URL;

/**
 * One item of an RSS 2.0 feed.
 */
public final class FeedItem
{
	/**
	 * Text fields start empty, not null; link and imageUrl stay null when the item lacks them.
	 */
	String title = "";
	String description = "";
	URL link;
	String date = "";
	URL imageUrl;

	public String getTitle()
	{
		return title;
	}

	public String getDescription()
	{
		return description;
	}

	public URL getLink()
	{
		return link;
	}

	/**
	 * @return the item's pubDate as the feed gives it
	 */
	public String getDate()
	{
		return date;
	}

	/**
	 * @return the address in the item's enclosure
	 */
	public URL getImageUrl()
	{
		return imageUrl;
	}
}
