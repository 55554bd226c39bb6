package com.valtanor.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks a URL-shortening web service for short links. The service's address is the system
 * property "urlshortener.service"; it answers a GET with a url parameter by the short link as text.
 */
public final class UrlShortener
{
	private static final String DEFAULT_SERVICE = "http://tinyurl.com/api-create.php";

	/**
	 * @return the short link, or null on a network error
	 */
	public static URL shorten(URL longUrl)
	{
		try {
			// The long link is URL-encoded, so its own ? and & stay inside the url parameter.
			URL request = new URL(System.getProperty("urlshortener.service", DEFAULT_SERVICE)
					+ "?url=" + URLEncoder.encode(longUrl.toString(), "UTF-8"));
			HttpURLConnection conn = (HttpURLConnection) request.openConnection();
			// 15 seconds each for connect and read. A timeout comes as an IOException and gives
			// null.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
				String line = reader.readLine();
				// Only the first line is read. An empty body gives null, and a line that is not a
				// URL throws MalformedURLException, caught below as null.
				return line == null ? null : new URL(line.trim());
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			return null;
		}
	}
}
