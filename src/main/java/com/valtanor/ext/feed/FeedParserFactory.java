package com.valtanor.ext.feed;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Gives the parser of the given type for a feed address.
 */
public final class FeedParserFactory
{
	/**
	 * type is not looked at; every type gives the pull parser.
	 */
	public static FeedParser getParser(ParserType type, String feedUrl) throws MalformedURLException
	{
		return new FeedParser(new URL(feedUrl));
	}
}
