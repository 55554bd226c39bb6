/*
 * Robolectric tests of the Theatres tab. A local HttpServer serves three RSS feeds and a PNG
 * poster, the JVM's http proxy properties point at it, and a ShortenerService answers link
 * shortening. Each test calls open() first, which sets t. The test then drives the cover flow with
 * clicks, keys and touches and checks titles, synopsis, the trailer URL, dialogs, toasts and
 * started intents. The TV test also connects a DesktopAgent through Host and reads the requests it
 * received.
 */
package com.velsatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import com.valtanor.agent.DesktopAgent;
import com.valtanor.bluetooth.CommWrapper;
import com.valtanor.net.ShortenerService;
import com.valtanor.protocol.FlipType;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TheatresTest
{
	/**
	 * The Bluetooth address passed to Host.connect in the TV test.
	 */
	private static final String PC = "00:11:22:33:44:66";
	private HttpServer web;
	private ShortenerService shortener;
	private String base;
	/**
	 * The open Theatres activity; it is null until open() runs.
	 */
	private theatres t;

	/** An RSS 2.0 feed of n movies, each with its page and poster on this machine. */
	private String feed(String name, int n)
	{
		// Item i is titled "i. name i" and links base+"movie/"+name+i; for example, feed("Top", 3)
		// gives item 2 "2. Top 2", "Story of Top 2", "Fri, 02 Jul 2011 00:00:00 GMT" and
		// base+"img/2.png". The day is written as "0"+i, so it is a two-digit day only for i up to
		// 9.
		StringBuilder s = new StringBuilder("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Fandango</title>");
		for (int i = 1; i <= n; i++)
			s.append("<item><title>" + i + ". " + name + " " + i + "</title><link>" + base + "movie/" + name + i
					+ "</link><description><![CDATA[Story of " + name + " " + i + "]]></description><pubDate>Fri, 0" + i
					+ " Jul 2011 00:00:00 GMT</pubDate><enclosure url=\"" + base + "img/" + i + ".png\"/></item>");
		return s.append("</channel></rss>").toString();
	}

	@Before
	public void serve() throws Exception
	{
		// Port 0 lets the system pick a free port, and base is then built from the port actually
		// bound.
		web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		base = "http://127.0.0.1:" + web.getAddress().getPort() + "/";
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// The poster is a blank 60x90 image, encoded once and served for every /img/ path.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(60, 90, 1), "png", png);
		web.createContext("/", ex -> {
			String p = ex.getRequestURI().getPath();
			// The three feed paths give 3, 3 and 4 items; any other path gets a 404, where the -1
			// length sends no body.
			byte[] b = p.startsWith("/img/") ? png.toByteArray()
					: p.equals("/rss/top10boxofficemobile.rss") ? feed("Top", 3).getBytes()
					: p.equals("/rss/openingthisweekmobile.rss") ? feed("Week", 3).getBytes()
					: p.equals("/rss/comingsoonmoviesmobile.rss") ? feed("Soon", 4).getBytes() : null;
			ex.sendResponseHeaders(b == null ? 404 : 200, b == null ? -1 : b.length);
			if (b != null)
				ex.getResponseBody().write(b);
			ex.close();
		});
		web.start();
		// The proxy properties send HTTP connections that honour them to this server; its handler
		// matches on path alone.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + web.getAddress().getPort());
		shortener = new ShortenerService();
		// Per ShortenerService, UrlShortener reads its service address from this property.
		System.setProperty("urlshortener.service", shortener.getAddress());
	}

	@After
	public void stop()
	{
		// Cleared so that no later test inherits the proxy or the shortener address.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		System.clearProperty("urlshortener.service");
		web.stop(0);
		shortener.stop();
	}

	/** VelsaTra, Home, then the Theatres tab as the user opens it; waits for the Top 10 feed. */
	private void open()
	{
		Host.launch();
		Host.tab(main.class);
		t = Host.tab(theatres.class);
		// Top 10 is the feed that shows first, with cover 1 of 3 current.
		assertTrue(shows(3, 1, "2. Top 2"));
	}

	/** The cover flow holds n covers, stands on the given one and shows that movie. */
	private boolean shows(int n, int position, String title)
	{
		// The progress dialog check makes the wait last until loading has ended, not just until
		// the covers exist.
		return Host.await(() -> t.coverFlow.getChildCount() == n && t.coverFlow.getCurrentPosition() == position
				&& title.equals(t.titleView.getText().toString()) && !t.progressDialog.isShowing());
	}

	private void key(int code)
	{
		// Only a key-down event is dispatched; no key-up follows.
		t.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	/** Presses the play button and picks the video destination: 0 phone, 1 TV. */
	private void play(int destination)
	{
		t.findViewById(R.id.widget31101).performClick();
		// clickOnItem picks the chooser entry by index.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(destination);
	}

	private static String toast()
	{
		// The toast's text is read from a view with id R.id.message, so the toast must carry a
		// custom view containing one.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
	}

	@Test
	public void feedsLoadIntoTheCoverFlowAndSwitch()
	{
		open();
		assertEquals("Story of Top 2", t.synopsisView.getText().toString());
		assertEquals(base + "movie/Top2", shadowOf(t.trailerView).getLastLoadedUrl());
		// widget22 switches to the "Week" feed; each MENU press then goes to the next feed: Week
		// to Soon (4 covers), then back to Top. The cover index stays 1 each time.
		t.findViewById(R.id.widget22).performClick();
		assertTrue(shows(3, 1, "2. Week 2"));
		key(KeyEvent.KEYCODE_MENU);
		assertTrue(shows(4, 1, "2. Soon 2"));
		assertEquals("Story of Soon 2", t.synopsisView.getText().toString());
		key(KeyEvent.KEYCODE_MENU);
		assertTrue(shows(3, 1, "2. Top 2"));
		// a feed loaded before is shown again from what was read
		t.findViewById(R.id.widget23).performClick();
		assertTrue(shows(4, 1, "2. Soon 2"));
	}

	@Test
	public void volumeKeysAndTouchSelectCovers()
	{
		open();
		// VOLUME_UP steps right and VOLUME_DOWN steps left, both wrapping around: with 3 covers, 1
		// goes to 2, 2 wraps to 0, and 0 goes back to 2.
		key(KeyEvent.KEYCODE_VOLUME_UP);
		assertTrue(shows(3, 2, "3. Top 3"));
		assertEquals(base + "movie/Top3", shadowOf(t.trailerView).getLastLoadedUrl());
		key(KeyEvent.KEYCODE_VOLUME_UP);
		assertTrue(shows(3, 0, "1. Top 1"));
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		assertTrue(shows(3, 2, "3. Top 3"));
		// a tap on the cover left of the middle brings it into the middle and shows it
		long now = SystemClock.uptimeMillis();
		View cover = t.coverFlow.getChildAt(1);
		// The tap lands at the horizontal centre of child 1 and at mid-height of the cover flow.
		// Down and up come 20 ms apart, and the looper then runs 2 seconds so the flow can settle.
		int x = (cover.getLeft() + cover.getRight()) / 2, y = t.coverFlow.getHeight() / 2;
		t.coverFlow.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		t.coverFlow.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(shows(3, 1, "2. Top 2"));
	}

	/** The movie page starts loading its trailer, as the WebView reports it. */
	private String trailer(String name)
	{
		String url = base + name;
		// Calls the WebViewClient directly, as if the movie page had requested url.
		shadowOf(t.trailerView).getWebViewClient().onLoadResource(t.trailerView, url);
		return url;
	}

	@Test
	public void trailerPlaysOnThePhone()
	{
		open();
		play(0);
		// Before any trailer has been seen, picking the phone only gives this toast.
		assertEquals("Play trailer ONLY from the movie details button below", toast());
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		trailer("img/2.png");
		// A PNG resource opens no new dialog; only the .mp4 below does, and its item 0 starts the
		// video.
		assertSame(menu, ShadowAlertDialog.getLatestAlertDialog());
		String url = trailer("video/top2.mp4");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent video = shadowOf(t).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals(url, video.getDataString());
		assertEquals("video/*", video.getType());
	}

	@Test
	public void trailerPlaysOnTheTvThroughTheConnectedPc()
	{
		open();
		trailer("video/top2.mp4");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("Please connect your HTPC DesktopAgent to the app and then retry", toast());
		// Without a connected PC, picking the TV gives a toast and leaves tab index 1 current.
		assertEquals(1, VelsaTra.currentTabHost().getCurrentTab());

		DesktopAgent agent = Host.connect(PC);
		// Requests made while connecting are dropped, so index 0 below is the Fandango request.
		agent.requests.clear();

		String url = trailer("video/top2.mp4");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// DesktopAgent switches to the Fandango flip type on that button. The wait also needs t to
		// have no pending callbacks, so the reply has been handled before the request is read.
		assertTrue(Host.await(() -> CommWrapper.instance.getFlipType() == FlipType.FlipTypes_Fandango_e && t.pendingCallbacks.isEmpty()));
		// The request fields are the button name, synopsis, title, pubDate and trailer URL of
		// cover 1.
		assertEquals(Arrays.asList("RemCtrl_Btn_Fandango_e", "Story of Top 2", "2. Top 2", "Fri, 02 Jul 2011 00:00:00 GMT", url),
				Arrays.asList(agent.requests.get(0)));
	}

	@Test
	public void onceTheTrialIsOverKeysAndTheTvAreRefused()
	{
		RuntimeEnvironment.getApplication().getSharedPreferences("trial", 0).edit()
				.putLong("trial_start", System.currentTimeMillis() - 2 * 86400000L).commit();
		open();
		key(KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals("Not supported in trial state", toast());
		// The refused key leaves the cover flow where it was.
		assertEquals(1, t.coverFlow.getCurrentPosition());
		play(1);
		assertEquals("Not supported in trial state", toast());
		// Unlike the connection prompt, a refused TV choice leaves tab 0 current.
		assertEquals(0, VelsaTra.currentTabHost().getCurrentTab());
	}

	/** Where the shortener sends a short link. */
	private static String resolve(String shortLink) throws Exception
	{
		HttpURLConnection c = (HttpURLConnection) new URL(shortLink).openConnection();
		// Redirects are not followed, so the shortener's 301 and its Location header can be read.
		c.setInstanceFollowRedirects(false);
		assertEquals(301, c.getResponseCode());
		return c.getHeaderField("Location");
	}

	/** Presses the SMS button and confirms. */
	private void share()
	{
		t.findViewById(R.id.widget31100).performClick();
		// The confirmation may appear only after posted work runs, so the test waits for it.
		assertTrue(Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Sending movie info via SMS?", shadowOf(confirm).getMessage());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void shareBySmsWithShortLinks() throws Exception
	{
		open();
		key(KeyEvent.KEYCODE_VOLUME_UP);
		share();
		assertTrue(Host.await(() -> shadowOf(t).peekNextStartedActivity() != null));
		Intent sms = shadowOf(t).getNextStartedActivity();
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		// Cover 2 is current after VOLUME_UP. The SMS body is four lines: the heading with its
		// title, a short link to the movie page, the "Sent via" line and a short link to the store
		// page.
		String[] body = sms.getStringExtra("sms_body").split("\n");
		assertEquals(4, body.length);
		assertEquals("Check out this movie:Top 3", body[0]);
		// Resolving the short link proves that the shortener was given the movie's page URL.
		assertEquals(base + "movie/Top3", resolve(body[1]));
		assertEquals("Sent via: Tamaturaz", body[2]);
		assertEquals("https://market.android.com/details?id=com.tamaturaz", resolve(body[3]));
	}

	@Test
	public void shareWithoutTheShortenerSaysSoAndSendsNothing()
	{
		open();
		// With the shortener down, shortening fails: the network-error toast shows and no activity
		// is started.
		shortener.stop();
		share();
		assertTrue(Host.await(() -> ShadowToast.showedCustomToast("Network error. Please retry....", R.id.message)));
		assertEquals(null, shadowOf(t).getNextStartedActivity());
	}
}
