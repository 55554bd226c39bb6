/*
 * Drives CommWrapper.search through Host's simulated discovery against three desktop agents and
 * records what the callback is handed. It checks four things: a picture search asks each computer
 * once and skips a phone, and a proximity search takes only the closest device stronger than -70
 * dBm. The computers are asked off the UI thread after discovery ends, and an onSearchDone that
 * throws still frees the receiver's lock.
 */
package com.valtanor.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import com.valtanor.agent.DesktopAgent;
import com.valtanor.callbacks.SearchCallback;
import com.valtanor.settings.SettingsStore;
import com.velsatra.Host;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryReceiverTest
{
	private static final String A = "00:00:00:00:00:0A", B = "00:00:00:00:00:0B", C = "00:00:00:00:00:0C";

	/**
	 * Built before each test, and built last, so it is CommWrapper.instance.
	 */
	private final CommWrapper comm = new CommWrapper();
	private Activity activity;
	/** The computers the search handed over, and how many of them there were when it ended. */
	private final List<String> found = new CopyOnWriteArrayList<String>();
	/**
	 * Volatile because the thread that ends the search writes it while Host.await reads it; -1
	 * means the search has not ended.
	 */
	private volatile int foundAtEnd = -1;
	private final SearchCallback callback = new SearchCallback() {
		public int onDeviceFound(ConnectInfo info)
		{
			found.add(info.address);
			return 1;
		}

		public int onSearchDone()
		{
			foundAtEnd = found.size();
			return 1;
		}
	};

	@Before
	public void radio()
	{
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The store is set up before initialize because onConnected saves each found computer to
		// the temp store.
		SettingsStore.init(activity);
		comm.initialize(activity, null);
		Host.agents.clear();
		// An agent answers at each of the three addresses.
		for (String pc : new String[] {A, B, C})
			Host.agents.put(pc, new DesktopAgent(pc));
	}

	/** Searches, reports the devices of rssis one after another, and waits for the search to end. */
	private void search(SearchType type, String[] devices, int... rssis)
	{
		found.clear();
		foundAtEnd = -1;
		comm.search(activity, callback, type);
		for (int i = 0; i < devices.length; i++)
			Host.found(devices[i], rssis[i]);
		Host.discoveryFinished();
		// Blocks until onSearchDone has run.
		assertTrue(Host.await(() -> foundAtEnd >= 0));
	}

	@Test
	public void aPictureSearchAsksEveryComputerOnceAndThenEnds()
	{
		comm.search(activity, callback, SearchType.SearchType_Pics_e);
		// C is no computer: a phone
		Intent phone = new Intent(BluetoothDevice.ACTION_FOUND);
		phone.putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(C));
		// A device class of PHONE marks C as no computer.
		phone.putExtra(BluetoothDevice.EXTRA_CLASS, Shadow.newInstance(BluetoothClass.class,
				new Class[] {int.class}, new Object[] {BluetoothClass.Device.Major.PHONE}));
		RuntimeEnvironment.getApplication().sendBroadcast(phone);
		Host.found(A, -90);
		Host.found(B, -40);
		// A is reported a second time but must still be asked only once.
		Host.found(A, -90);
		Host.discoveryFinished();

		assertTrue(Host.await(() -> foundAtEnd >= 0));
		// Compared as sets because the order of asking is not fixed; the count in foundAtEnd
		// catches any duplicate.
		assertEquals(new HashSet<String>(Arrays.asList(A, B)), new HashSet<String>(found));
		assertEquals(2, foundAtEnd);
		assertFalse(comm.isSearching());
	}

	@Test
	public void aProximitySearchAsksOnlyTheClosestComputerStrongerThanMinus70dBm()
	{
		// Exactly -70 is not stronger than -70, so nothing is asked.
		search(SearchType.SearchType_Prox_e, new String[] {A}, -70);
		assertEquals(0, foundAtEnd);

		// C at -65 also passes the threshold, but only B, the strongest, is asked.
		search(SearchType.SearchType_Prox_e, new String[] {A, B, C}, -60, -50, -65);
		assertEquals(Arrays.asList(B), found);
	}

	@Test
	public void theEndOfDiscoveryLeavesTheUiThreadFreeWhileTheComputersAreAsked()
	{
		final CountDownLatch uiFree = new CountDownLatch(1);
		final boolean[] askedWithTheUiFree = {false};
		comm.search(activity, new SearchCallback() {
			public int onDeviceFound(ConnectInfo info)
			{
				try
				{
					// Blocks until the main looper has been idled. If asking ran on the UI thread,
					// idleMainLooper would run this callback before countDown, and the await would
					// time out false.
					askedWithTheUiFree[0] = uiFree.await(5, TimeUnit.SECONDS);
				}
				catch (InterruptedException e)
				{
				}
				return 1;
			}

			public int onSearchDone()
			{
				foundAtEnd = 1;
				return 1;
			}
		}, SearchType.SearchType_Pics_e);
		Host.found(A, -50);
		Host.discoveryFinished();
		ShadowLooper.idleMainLooper();
		uiFree.countDown();

		assertTrue(Host.await(() -> foundAtEnd == 1));
		assertTrue(askedWithTheUiFree[0]);
	}

	@Test
	public void anEndOfSearchThatFailsStillFreesTheSearch()
	{
		comm.search(activity, new SearchCallback() {
			public int onDeviceFound(ConnectInfo info)
			{
				return 1;
			}

			public int onSearchDone()
			{
				foundAtEnd = 0;
				throw new IllegalStateException("the screen has gone");
			}
		}, SearchType.SearchType_Pics_e);
		// Taken before the search ends so that its lock can be checked afterwards.
		final DiscoveryReceiver receiver = comm.discoveryReceiver;
		Host.discoveryFinished();

		// The lock must be released even though onSearchDone threw.
		assertTrue(Host.await(() -> foundAtEnd == 0 && !receiver.lock.isLocked()));
	}
}
