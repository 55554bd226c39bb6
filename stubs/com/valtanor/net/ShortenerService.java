package com.valtanor.net;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the outside URL-shortening web service that UrlShortener asks: a small HTTP
 * server on this machine. GET /api-create.php?url=LONG answers a short link on this server;
 * GET on a short link redirects to the long one.
 */
public final class ShortenerService implements HttpHandler
{
	private final HttpServer server;
	private final List<String> links = new ArrayList<String>();

	public ShortenerService() throws IOException
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
	}

	/**
	 * @return the address to give UrlShortener in the system property "urlshortener.service"
	 */
	public String getAddress()
	{
		return base() + "api-create.php";
	}

	public void stop()
	{
		server.stop(0);
	}

	private String base()
	{
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void handle(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		if (path.equals("/api-create.php") && query != null && query.startsWith("url="))
		{
			String longUrl = URLDecoder.decode(query.substring(4), "UTF-8");
			int code;
			synchronized (links)
			{
				code = links.indexOf(longUrl);
				if (code < 0)
				{
					links.add(longUrl);
					code = links.size() - 1;
				}
			}
			byte[] body = (base() + Integer.toString(code, 36)).getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
			return;
		}
		String longUrl = null;
		try {
			int code = Integer.parseInt(path.substring(1), 36);
			synchronized (links)
			{
				if (code >= 0 && code < links.size())
					longUrl = links.get(code);
			}
		} catch (NumberFormatException e) {
		}
		if (longUrl == null)
			exchange.sendResponseHeaders(404, -1);
		else
		{
			exchange.getResponseHeaders().set("Location", longUrl);
			exchange.sendResponseHeaders(301, -1);
		}
		exchange.close();
	}
}
