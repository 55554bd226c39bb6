/*
 * Robolectric checks of ReceiveProcessor with the radio enabled. init gives up with a negative
 * result when every channel is refused. A wait for a connection ends after a failed connect, and
 * stop returns without waiting for a pending wait. The known-devices file comes back as it was
 * last saved.
 */
package com.valtanor.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import com.velsatra.Host;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BluetoothWrapperTest
{
	private Activity activity;
	/**
	 * A processor with no wrapper, shared by every test in the class.
	 */
	private final ReceiveProcessor processor = new ReceiveProcessor(null);

	@Before
	public void radio()
	{
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// No simulated PC agents, so no connection can succeed.
		Host.agents.clear();
	}

	@Test
	public void listeningGivesUpWhenTheRadioRefusesEveryChannel() throws Exception
	{
		final int[] result = {0};
		Host.Listen.refused = true;
		try
		{
			// Runs on its own thread with a 5-second join, so a hang fails the test instead of
			// blocking it.
			Thread init = new Thread(() -> result[0] = processor.init(activity, false));
			init.start();
			init.join(5000);
			assertFalse(init.isAlive());
			assertTrue(result[0] < 0);
		}
		finally
		{
			// Reset in finally so that later tests see a radio that accepts channels.
			Host.Listen.refused = false;
		}
	}

	@Test
	public void aWaitEndsWithoutAConnectionAndDoesNotHoldUpAStop() throws Exception
	{
		processor.init(activity, false);
		// no PC answers at this address: the failed connect leaves no connection to wait on
		ConnectInfo info = new ConnectInfo(null);
		info.address = "00:00:00:00:00:0D";
		assertTrue(processor.connectDevice(info) < 0);
		assertFalse(processor.waitForConnection(1000));

		final long[] waitEnded = {0};
		Thread wait = new Thread(() -> {
			processor.waitForConnection(3000);
			waitEnded[0] = System.nanoTime();
		});
		wait.start();
		// Waits until the thread is sleeping inside its timed wait before stopping.
		while (wait.isAlive() && wait.getState() != Thread.State.TIMED_WAITING)
			Thread.sleep(10);
		processor.stop();
		long stopped = System.nanoTime();
		wait.join(5000);
		// stop returned before the wait ended, so stop did not block on the wait.
		assertTrue(waitEnded[0] > stopped);
	}

	@Test
	public void knownDevicesComeBackAsLastSavedWhenTheFileIsOpenedAgain()
	{
		// whatever an earlier wrapper left open goes with it
		new ReceiveProcessor(null).finalize();
		processor.init(activity, false);
		processor.knownDevices.put("00:00:00:00:00:0A", "A");
		processor.saveKnownDevices();
		processor.knownDevices.put("00:00:00:00:00:0B", "B");
		processor.knownDevices.remove("00:00:00:00:00:0A");
		assertEquals(1, processor.saveKnownDevices());

		new ReceiveProcessor(null).finalize();
		ReceiveProcessor reopened = new ReceiveProcessor(null);
		reopened.init(activity, false);
		// The reopened processor sees only B, the last save, not the A saved earlier.
		assertEquals(processor.knownDevices, reopened.knownDevices);
		assertEquals(1, reopened.saveKnownDevices());
	}
}
