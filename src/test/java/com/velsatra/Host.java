package com.velsatra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import com.valtanor.agent.DesktopAgent;
import com.valtanor.bluetooth.CommWrapper;
import com.valtanor.settings.SettingsType;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothServerSocket;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The device the app runs on, as the tests host it: a Bluetooth radio whose sockets reach a
 * desktop agent stand-in per address, and the app started as the device's launcher starts it.
 */
public final class Host
{
	/**
	 * Keyed by Bluetooth address. launch() clears it.
	 */
	public static final Map<String, DesktopAgent> agents = new HashMap<String, DesktopAgent>();

	/** The radio listens for the PC's incoming connection, unless it refuses every channel. */
	@Implements(BluetoothAdapter.class)
	public static class Listen extends ShadowBluetoothAdapter
	{
		/**
		 * volatile so a value a test sets is seen by the threads that open channels.
		 */
		public static volatile boolean refused;

		@Implementation
		protected BluetoothServerSocket listenUsingInsecureRfcommOn(int port) throws IOException
		{
			if (refused)
				throw new IOException("channel unavailable");
			return ShadowBluetoothServerSocket.newInstance(1, false, false, port);
		}
	}

	/** Each socket to a PC is served by the agent registered for its address; without one, connecting fails. */
	@Implements(BluetoothDevice.class)
	public static class AgentDevice extends ShadowBluetoothDevice
	{
		@RealObject BluetoothDevice device;

		@Implementation
		protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException
		{
			// Calls the framework method past this shadow. Calling it on device would come back
			// here.
			BluetoothSocket socket = Shadow.directlyOn(device, BluetoothDevice.class,
					"createInsecureRfcommSocketToServiceRecord", ClassParameter.from(UUID.class, uuid));
			ShadowBluetoothSocket shadow = shadowOf(socket);
			DesktopAgent agent = agents.get(device.getAddress());
			if (agent != null)
				agent.serve(written(shadow), shadow.getInputStreamFeeder());
			else
				socket.close();
			return socket;
		}

		/** What the phone writes reaches the agent at once, as over the air (an unflushed pipe holds it up to a second). */
		private static InputStream written(ShadowBluetoothSocket shadow)
		{
			PipedInputStream sink = new PipedInputStream();
			try
			{
				shadow.setOutputStream(new PipedOutputStream(sink) {
					@Override
					public void write(byte[] b, int off, int len) throws IOException
					{
						super.write(b, off, len);
						flush();
					}
				});
			}
			catch (IOException e)
			{
				// A new pipe is joined to a fresh sink, so an IOException here means the setup
				// itself is broken.
				throw new IllegalStateException(e);
			}
			return sink;
		}
	}

	/** Starts the launcher activity with the radio on. */
	static VelsaTra launch()
	{
		// Agents from an earlier test must not answer this one.
		agents.clear();
		// the app's web addresses are reached through this machine only
		System.setProperty("http.proxyHost", "127.0.0.1");
		// A port set beforehand is kept (TheatresTest sets its server's port before launching),
		// otherwise port 9 is used.
		System.setProperty("http.proxyPort", System.getProperty("http.proxyPort", "9"));
		// The radio must be on before the launcher activity starts.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		return Robolectric.buildActivity(VelsaTra.class).setup().get();
	}

	/** Creates a tab's activity, as the TabHost does on the device. */
	static <T extends Activity> T tab(Class<T> type)
	{
		return Robolectric.buildActivity(type).setup().get();
	}

	/** Has the Devices tab find the PC at the address and activate it, as the user does; returns its agent. */
	public static DesktopAgent connect(String address)
	{
		DesktopAgent agent = new DesktopAgent("media-pc");
		agents.put(address, agent);
		favourites devices = tab(favourites.class);
		// Pressed before the broadcasts below, which report the PC and end the search.
		devices.findViewById(R.id.widget202).performClick();
		found(address, -40);
		discoveryFinished();
		// "00:11:22:33:44:55" gives 0x001122334455.
		long id = Long.parseLong(address.replace(":", ""), 16);
		// The found PC must be stored under the temporary settings before it can be activated.
		Assert.assertTrue(await(() -> CommWrapper.instance.getConnectInfo(SettingsType.SettingsType_Temp_e, id) != null));
		CommWrapper.instance.activate(devices, SettingsType.SettingsType_Temp_e, id);
		Assert.assertTrue(await(() -> CommWrapper.instance.getConnectedId() == id));
		return agent;
	}

	/** A PC of the given address and signal strength, as the radio reports it during discovery. */
	public static void found(String address, int rssi)
	{
		Intent intent = new Intent(BluetoothDevice.ACTION_FOUND);
		intent.putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address));
		intent.putExtra(BluetoothDevice.EXTRA_CLASS, Shadow.newInstance(BluetoothClass.class,
				new Class[] {int.class}, new Object[] {BluetoothClass.Device.Major.COMPUTER}));
		// EXTRA_RSSI is a short extra, so the cast keeps getShortExtra able to read it.
		intent.putExtra(BluetoothDevice.EXTRA_RSSI, (short) rssi);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
	}

	public static void discoveryFinished()
	{
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
	}

	/** Runs the UI thread until the condition holds; false after five seconds. */
	public static boolean await(BooleanSupplier condition)
	{
		// 500 tries of 10 ms sleep come to about five seconds, plus the looper time.
		for (int i = 0; i < 500; i++)
		{
			// Runs posted UI work first, so the condition sees its results.
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean())
				return true;
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
				// An interrupt ends the wait at once with false.
				return false;
			}
		}
		return false;
	}
}
