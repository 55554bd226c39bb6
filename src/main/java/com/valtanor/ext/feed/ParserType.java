package com.valtanor.ext.feed;

/**
 * The ways a feed can be parsed.
 */
public enum ParserType
{
	/**
	 * The only type; FeedParser reads with a pull parser.
	 */
	XML_PULL
}
