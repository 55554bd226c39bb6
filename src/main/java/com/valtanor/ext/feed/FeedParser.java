/*
 * Opens the feed's URL and steps through it with a pull parser. Each item element becomes one
 * FeedItem, which is added to the list at the item's end tag. Tags outside an item, such as the
 * channel's title or image, are skipped.
 */
package com.valtanor.ext.feed;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the items of an RSS 2.0 feed with a pull parser.
 */
public final class FeedParser
{
	private final URL feedUrl;

	FeedParser(URL feedUrl)
	{
		this.feedUrl = feedUrl;
	}

	/**
	 * Downloads the feed and parses it.
	 * @return the FeedItems in the order of the feed
	 */
	public List parse() throws IOException, XmlPullParserException
	{
		List items = new ArrayList();
		// item is null outside an item, and that is what keeps channel-level tags out.
		FeedItem item = null;
		InputStream in = feedUrl.openStream();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
			{
				if (event == XmlPullParser.START_TAG)
				{
					String name = parser.getName();
					if (name.equals("item"))
						item = new FeedItem();
					else if (item == null)
						continue;
					else if (name.equals("title"))
						item.title = parser.nextText().trim();
					else if (name.equals("description"))
						item.description = parser.nextText().trim();
					else if (name.equals("link"))
						item.link = new URL(parser.nextText().trim());
					else if (name.equals("pubDate"))
						item.date = parser.nextText().trim();
					else if (name.equals("enclosure"))
						item.imageUrl = new URL(parser.getAttributeValue(null, "url"));
				}
				else if (event == XmlPullParser.END_TAG && item != null && parser.getName().equals("item"))
				{
					items.add(item);
					item = null;
				}
			}
		} finally {
			// Runs even when parsing throws.
			in.close();
		}
		return items;
	}
}
