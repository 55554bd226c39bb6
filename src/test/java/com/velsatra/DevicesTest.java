/*
 * Drives the Devices tab through Robolectric, using the Host helpers. start launches the app,
 * selects tab 1, builds the Devices activity and registers a DesktopAgent for each of three
 * addresses. search presses a search button, broadcasts discovery results for the first addresses
 * at the given signal strengths, ends discovery, and waits until the activity is no longer
 * searching. The helpers tap, choose and picture read what the user would see: the name line in
 * the toast, a context menu entry, and the width of the shown bitmap. The tests cover searching by
 * pictures and by proximity, connecting and turning a PC into a favourite, deleting favourites,
 * pictures that fail to decode, trial expiry, volume keys and a connection that fails.
 */
package com.velsatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import com.valtanor.agent.DesktopAgent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DevicesTest
{
	/**
	 * PCS and NAMES pair up by index. search reports only as many PCs as it is given strengths, so
	 * search(button, -60) finds only Den.
	 */
	static final String[] PCS = {"00:11:22:33:44:01", "00:11:22:33:44:02", "00:11:22:33:44:03"};
	static final String[] NAMES = {"Den", "Lounge", "Study"};
	main home;
	favourites devices;

	/** VelsaTra, then Home, then the Devices tab as the user opens it; three PCs in reach. */
	void start()
	{
		Host.launch();
		home = Host.tab(main.class);
		// The tab host is switched to tab 1 before the Devices activity is built, the same way the
		// user opens it.
		VelsaTra.currentTabHost().setCurrentTab(1);
		devices = Host.tab(favourites.class);
		for (int i = 0; i < PCS.length; i++)
			Host.agents.put(PCS[i], new DesktopAgent(NAMES[i]));
	}

	void click(int id)
	{
		devices.findViewById(id).performClick();
	}

	/** Presses the search button; the radio finds the PCs at these strengths. */
	AdapterView<?> search(int button, int... rssi)
	{
		click(button);
		for (int i = 0; i < rssi.length; i++)
			Host.found(PCS[i], rssi[i]);
		Host.discoveryFinished();
		// An identity check against Boolean.FALSE, so it holds neither while searching is true nor
		// while it is null.
		assertTrue(Host.await(() -> devices.searching == Boolean.FALSE));
		return devices.findViewById(R.id.gallery);
	}

	/** Taps the item; the name line of the details it toasts. */
	static String tap(AdapterView<?> view, int position)
	{
		// The clicked view is null and the position doubles as the id. The text is the toast's
		// second line, at index 1 after splitting on newlines.
		view.performItemClick(null, position, position);
		TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.message);
		return text.getText().toString().split("\n")[1];
	}

	/** Long-presses the item and picks the context menu's entry. */
	void choose(AdapterView<?> view, int position, int entry)
	{
		// The child view has to exist before it can open a context menu, so this waits for the
		// adapter view to lay out enough children.
		assertTrue(Host.await(() -> view.getChildCount() > position));
		devices.openContextMenu(view.getChildAt(position));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
	}

	/** Searches by pictures and connects to the first PC shown. */
	void connect()
	{
		start();
		// Den at -60 and Lounge at -40 are reported, and entry 0 of the first item's menu
		// activates it. Then it waits until a connected id is non-negative.
		choose(search(R.id.widget202, -60, -40), 0, 0);
		assertTrue(Host.await(() -> devices.connection.getConnectedId() >= 0));
	}

	/** The width of the picture shown: the agents' pictures are 2 pixels wide. */
	static int picture(ImageView view)
	{
		// The test that gives Lounge a 3×3 PNG uses this width to tell that picture apart from the
		// agents' usual 2-pixel ones.
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
	}

	int requests(String button)
	{
		int n = 0;
		for (DesktopAgent agent : Host.agents.values())
			for (String[] request : agent.requests)
				n += request[0].equals(button) ? 1 : 0;
		return n;
	}

	@Test
	public void searchByPicturesShowsThePcsFound()
	{
		start();
		AdapterView<?> gallery = search(R.id.widget202, -60, -40);
		assertEquals(View.VISIBLE, devices.findViewById(R.id.LinearLayout42).getVisibility());
		// Both reported PCs are shown, and the third address, never reported, is left out.
		assertEquals(2, gallery.getCount());
		assertTrue(Host.await(() -> gallery.getChildCount() == 2));
		for (int i = 0; i < 2; i++)
			assertEquals(2, picture((ImageView) gallery.getChildAt(i)));
		// Compared as a set, so the gallery's order does not matter.
		assertEquals(Set.of("Den", "Lounge"), new HashSet<String>(List.of(tap(gallery, 0), tap(gallery, 1))));
	}

	@Test
	public void activatingAPcConnectsAndMakesItAFavourite()
	{
		connect();
		String name = tap(devices.findViewById(R.id.gallery), 0);
		// Activating switches to tab 0. Resuming Home then shows the PC's 2-pixel picture in
		// widget39.
		assertTrue(Host.await(() -> VelsaTra.currentTabHost().getCurrentTab() == 0));
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(home);
		assertEquals(2, picture(home.findViewById(R.id.widget39)));
		// tog1 shows the favourites grid. With one favourite present, widget121 is hidden, and the
		// grid item carries the same name the gallery toasted.
		click(R.id.tog1);
		AdapterView<?> grid = devices.findViewById(R.id.myGrid);
		assertEquals(1, grid.getCount());
		assertEquals(View.GONE, devices.findViewById(R.id.widget121).getVisibility());
		assertEquals(name, tap(grid, 0));
	}

	@Test
	public void deletingAFavouriteRemovesIt()
	{
		connect();
		click(R.id.tog1);
		AdapterView<?> grid = devices.findViewById(R.id.myGrid);
		// Entry 1 of the grid's context menu deletes. The grid stays empty after toggling back,
		// and widget121 shows again.
		choose(grid, 0, 1);
		assertEquals(0, grid.getCount());
		click(R.id.tog1);
		assertEquals(0, grid.getCount());
		assertEquals(View.VISIBLE, devices.findViewById(R.id.widget121).getVisibility());
	}

	@Test
	public void theSearchTabShowsThePcsFound()
	{
		start();
		search(R.id.widget202, -60, -40);
		click(R.id.tog1);
		click(R.id.tog2);
		assertEquals(View.VISIBLE, devices.findViewById(R.id.LinearLayout42).getVisibility());
	}

	@Test
	public void aFavouriteWhosePictureDoesNotDecodeStillShows()
	{
		// as on the device, bytes that are no picture decode to nothing
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		start();
		Host.agents.get(PCS[0]).picture = new byte[] {1, 2, 3};
		choose(search(R.id.widget202, -60), 0, 0);
		assertTrue(Host.await(() -> devices.connection.getConnectedId() >= 0));
		click(R.id.tog1);
		AdapterView<?> grid = devices.findViewById(R.id.myGrid);
		assertTrue(Host.await(() -> grid.getChildCount() == 1));
	}

	@Test
	public void deletingAFavouriteLeavesTheNextItsOwnPicture() throws Exception
	{
		start();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// Lounge gets a 3-pixel-wide picture while Den keeps a 2-pixel one, so after item 0 is
		// deleted, the item left must show the width that item 1 had.
		ImageIO.write(new BufferedImage(3, 3, BufferedImage.TYPE_INT_RGB), "png", png);
		Host.agents.get(PCS[1]).picture = png.toByteArray();
		// Den by pictures, then Lounge, the strongest, by proximity
		choose(search(R.id.widget202, -60), 0, 0);
		assertTrue(Host.await(() -> devices.connection.getConnectedId() >= 0));
		choose(search(R.id.widget205, -60, -40), 0, 0);
		assertTrue(Host.await(() -> devices.connection.getConnectedId() >= 0));
		click(R.id.tog1);
		AdapterView<?> grid = devices.findViewById(R.id.myGrid);
		assertTrue(Host.await(() -> grid.getChildCount() == 2));
		int kept = picture((ImageView) grid.getChildAt(1));
		choose(grid, 0, 1);
		assertTrue(Host.await(() -> grid.getChildCount() == 1));
		assertEquals(kept, picture((ImageView) grid.getChildAt(0)));
	}

	@Test
	public void searchByProximityKeepsOnlyTheStrongest()
	{
		start();
		// Of -60, -40 and -50, the strongest is -40, Lounge's, and it is the only item left.
		AdapterView<?> gallery = search(R.id.widget205, -60, -40, -50);
		assertEquals(1, gallery.getCount());
		assertEquals("Lounge", tap(gallery, 0));
	}

	@Test
	public void searchByProximityIsRefusedOnceTheTrialIsOver()
	{
		// The trial start is set 2 × 86400000 ms, two days, in the past before launch. The
		// proximity button then only toasts, starts no search, and stays visible.
		RuntimeEnvironment.getApplication().getSharedPreferences("trial", 0).edit()
				.putLong("trial_start", System.currentTimeMillis() - 2 * 86400000L).commit();
		start();
		click(R.id.widget205);
		assertTrue(ShadowToast.showedCustomToast("Not supported in non-trial state", R.id.message));
		assertTrue(!devices.connection.isSearching());
		assertEquals(View.VISIBLE, devices.findViewById(R.id.widget205).getVisibility());
	}

	@Test
	public void volumeKeysReachTheConnectedPc()
	{
		connect();
		// The key is consumed, and exactly one VolUp request reaches the agents in total.
		assertTrue(devices.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals(1, requests("RemCtrl_Btn_VolUp_e"));
	}

	@Test
	public void volumeKeysWithNothingConnectedSaySo()
	{
		start();
		assertTrue(devices.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
		assertTrue(ShadowToast.showedCustomToast("Not connected to any device!", R.id.message));
	}

	@Test
	public void aFailedConnectionIsReportedAndNotKept()
	{
		start();
		AdapterView<?> gallery = search(R.id.widget202, -60);
		// With no agent registered, Host's AgentDevice closes each new socket, so activating the
		// found PC fails.
		Host.agents.clear();
		choose(gallery, 0, 0);
		assertTrue(Host.await(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())
				.startsWith("Error in Connecting:")));
		// After the error, the progress dialog is gone, nothing is connected, and the empty
		// favourites view shows widget121.
		assertTrue(Host.await(() -> devices.progressDialog == null));
		assertTrue(devices.connection.getConnectedId() < 0);
		click(R.id.tog1);
		assertEquals(View.VISIBLE, devices.findViewById(R.id.widget121).getVisibility());
	}
}
