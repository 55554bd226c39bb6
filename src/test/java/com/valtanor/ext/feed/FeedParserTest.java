/*
 * Writes small RSS 2.0 feeds to temporary files and parses them through their file: URLs. The
 * checks cover item fields, whitespace trimming, CDATA descriptions and the enclosure address.
 * They also check that channel-level tags and earlier items never leak into an item.
 */
package com.valtanor.ext.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedParserTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private List<FeedItem> parse(String channel) throws Exception
	{
		File feed = folder.newFile();
		Files.writeString(feed.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel>"
				+ channel + "</channel></rss>");
		// Goes through the factory, as the app would, with the file's URI as the feed address.
		return FeedParserFactory.getParser(ParserType.XML_PULL, feed.toURI().toString()).parse();
	}

	/**
	 * The title and link are padded with newlines and spaces to show trimming; the CDATA
	 * description keeps its markup and ampersand as plain text.
	 */
	private static final String UP = "<item><title>\n 1. Up </title><link>\n http://localhost/up\n</link>"
			+ "<description><![CDATA[<b>Carl</b> & a house]]></description><pubDate>Fri, 01 Jul 2011 00:00:00 GMT</pubDate>"
			+ "<enclosure url=\"http://localhost/up.jpg\" length=\"9\" type=\"image/jpeg\"/></item>";

	@Test
	public void itemsCarryTheirFieldsAndPoster() throws Exception
	{
		// The channel's own title, link and image title come before the item and must not be taken
		// for it.
		List<FeedItem> items = parse("<title>Box office</title><link>http://localhost/</link>"
				+ "<image><title>Logo</title><url>http://localhost/logo.png</url></image>" + UP);
		assertEquals(1, items.size());
		FeedItem up = items.get(0);
		assertEquals("1. Up", up.getTitle());
		assertEquals("http://localhost/up", up.getLink().toString());
		// CDATA content comes back as the raw text.
		assertEquals("<b>Carl</b> & a house", up.getDescription());
		assertEquals("Fri, 01 Jul 2011 00:00:00 GMT", up.getDate());
		assertEquals("http://localhost/up.jpg", up.getImageUrl().toString());
	}

	@Test
	public void missingFieldsStayEmptyAndAreNotTakenFromTheItemBefore() throws Exception
	{
		// The second item has no description, date or enclosure.
		List<FeedItem> items = parse(UP + "<item><title>2. Cars</title><link>http://localhost/cars</link></item>");
		assertEquals(2, items.size());
		FeedItem cars = items.get(1);
		assertEquals("2. Cars", cars.getTitle());
		assertEquals("", cars.getDescription());
		assertEquals("", cars.getDate());
		// Without an enclosure the image address stays null, while the missing strings stay empty.
		assertNull(cars.getImageUrl());
	}
}
