package com.valtanor.bluetooth;

import android.app.Activity;
import android.os.Message;

import com.valtanor.callback.ConnectionListener;
import com.valtanor.callbacks.SearchCallback;
import com.valtanor.connection.ConnectCallback;
import com.valtanor.connection.DiscoveryListener;
import com.valtanor.protocol.AppImageMessage;
import com.valtanor.protocol.DispatchThread;
import com.valtanor.protocol.FindRequest;
import com.valtanor.protocol.FlipType;
import com.valtanor.protocol.IoState;
import com.valtanor.protocol.ProtocolMessage;
import com.valtanor.protocol.ProtocolManager;
import com.valtanor.protocol.RemoteButton;
import com.valtanor.protocol.Request;
import com.valtanor.protocol.ResponseStatus;
import com.valtanor.protocol.Session;
import com.valtanor.settings.DataStoreType;
import com.valtanor.settings.SettingsStore;
import com.valtanor.settings.SettingsType;

import java.io.IOException;

/**
 * The app's link to the desktop agent on the media-center PC. Searches ask each computer found for
 * its Find reply and picture; an activated device stays connected, and requests to it go through
 * the DispatchThread. The last instance built is the shared one.
 */
public final class CommWrapper extends BluetoothWrapper implements ConnectCallback, DiscoveryListener
{
	/**
	 * Every constructor overwrites this, so it holds the wrapper built last.
	 */
	public static CommWrapper instance = null;
	/**
	 * Shared by all wrappers and started once, by the first initialize that gets past init.
	 */
	private static DispatchThread dispatcher = null;

	public boolean notifyEnabled = true;
	public boolean autoBluetoothOn = false;
	public boolean featureEnabled = true;

	ConnectionListener listener = null;
	Boolean stopped = false;
	final Object ioSignal = new Object();
	Long lastPoll = Long.valueOf(-1);

	private ReceiveProcessor processor = null;
	private Thread receiver = null;
	private SearchCallback searchCallback = null;
	private FlipType flipType = FlipType.FlipTypes_None_e;
	private long connectedId = -1;
	private boolean searching = false;
	private boolean connecting = false;

	public CommWrapper()
	{
		super();
		instance = this;
	}

	/**
	 * Returns init's status: negative when Bluetooth can't be used, 2 when an enable was asked for.
	 */
	public final int initialize(Activity a, ConnectionListener l)
	{
		listener = l;
		int res = init(a, autoBluetoothOn);
		if(res < 0)
			return res;

		if(dispatcher == null)
		{
			dispatcher = new DispatchThread();
			dispatcher.start();
			// Spin until the new thread has set its handler; send and activate post to it without
			// checking for null.
			while(DispatchThread.handler == null)
				Thread.yield();
		}
		// The processor is built once per wrapper. A receive thread that has ended is replaced on
		// the next initialize.
		if(processor == null)
		{
			processor = new ReceiveProcessor(this);
			processor.init(a, autoBluetoothOn);
		}
		if(receiver == null || !receiver.isAlive())
		{
			receiver = new Thread(processor);
			receiver.start();
		}
		return res;
	}

	public final void attach(Activity a, ConnectionListener l)
	{
		activity = a;
		listener = l;
	}

	public final FlipType getFlipType()
	{
		return flipType;
	}

	public final void setFlipType(FlipType type)
	{
		flipType = type;
	}

	public final Request newRequest()
	{
		return new Request(dispatcher);
	}

	/**
	 * Queues the request and has the dispatch thread send the command; the request's handler runs
	 * once the reply is in.
	 */
	public final void send(ProtocolMessage[] command, Request request)
	{
		// The request is queued before the command is posted, so it is already waiting when the
		// dispatch thread takes the command.
		dispatcher.enqueue(request);
		DispatchThread.handler.sendMessage(DispatchThread.handler.obtainMessage(IoState.IoState_DataXfer.ordinal(), command));
	}

	/**
	 * messages[0] is sent and messages[1] takes the reply. With wait, returns the transfer's result
	 * (1 done, -1 failed, -2 wait broken) once the dispatch thread has it; force sends even when
	 * no device is marked connected.
	 */
	public static int send(ProtocolMessage[] messages, Boolean wait, Boolean force)
	{
		// arg1 carries wait and arg2 carries force, each as 1 or 0; the messages ride as obj.
		Message msg = DispatchThread.handler.obtainMessage(IoState.IoState_DataXfer.ordinal(),
				wait == Boolean.TRUE ? 1 : 0, force == Boolean.TRUE ? 1 : 0, messages);
		if(wait != Boolean.TRUE)
		{
			DispatchThread.handler.sendMessage(msg);
			return 0;
		}

		// Stays -2 when the wait is interrupted.
		int res = -2;
		// The message is posted while this thread holds msg's monitor. The dispatch thread cannot
		// notify until wait has released it, so the notify cannot come before the wait.
		synchronized(msg)
		{
			DispatchThread.handler.sendMessage(msg);
			try
			{
				msg.wait();
				res = msg.arg1;
			}
			catch(InterruptedException e)
			{
			}
			msg.notifyAll();
		}
		return res;
	}

	public final int search(Activity a, SearchCallback callback, SearchType type)
	{
		searchCallback = callback;
		searching = true;
		// Each search starts from an empty temp store; onConnected adds one entry per computer
		// that answers.
		SettingsStore.getInstance(SettingsType.SettingsType_Temp_e).clear();
		int res = startDiscovery(a, this, this, type);
		// When discovery cannot start, the search is finished at once, so the callback still gets
		// onSearchDone.
		if(res < 0)
			onDiscoveryFinished();
		return res;
	}

	/**
	 * Runs on a search connection: asks the agent for its Find reply and its picture, keeps them
	 * in the temp store and hands the device to the search callback.
	 */
	@Override
	public final int onConnected(ConnectInfo info)
	{
		Session session = new Session();
		// Element 0 is sent and element 1 takes the reply, as with send.
		ProtocolMessage[] find = {new FindRequest(session, RemoteButton.RemCtrl_Find_e.ordinal()), new FindRequest(session, info)};
		if(ProtocolManager.sendFieldSet(this, find) != Boolean.TRUE || find[1].status != ResponseStatus.Rsp_Status_OK)
		{
			reportError(info, -1, "No answer to Find from:", false);
			return -1;
		}

		ProtocolMessage[] image = {new AppImageMessage(session), new AppImageMessage(session)};
		if(ProtocolManager.sendFieldSet(this, image) != Boolean.TRUE)
		{
			reportError(info, -2, "No picture from:", false);
			return -2;
		}
		info.appImage = ((AppImageMessage)image[1]).getData();

		ConnectInfo.Config config = info.device.config;
		// The address without colons read as hex: 00:1A:7D:DA:71:13 gives 0x001A7DDA7113. An
		// address with other characters throws NumberFormatException.
		config.id = Long.parseLong(info.address.replace(":", ""), 16);
		config.deployMode = info.slot.info.deployMode;
		config.proxThreshold = info.slot.state;
		config.address = info.slot.info.ipAddress;
		config.name = info.slot.info.hostName;
		config.vendor = info.slot.info.firmware;
		config.model = info.slot.info.model;
		// The callback is not told about a device that could not be stored.
		if(SettingsStore.getInstance(SettingsType.SettingsType_Temp_e).save(DataStoreType.DataStoreType_All_e, info) < 0)
			return -3;

		// The callback's result is returned as onConnected's result.
		return searchCallback.onDeviceFound(info);
	}

	@Override
	public final void onDiscoveryFinished()
	{
		searching = false;
		// Needs the callback passed to search; it is called also when discovery failed to start.
		searchCallback.onSearchDone();
	}

	/**
	 * Returns -1 when no entry of that id is stored; otherwise the dispatch thread opens it.
	 */
	public final int activate(Activity a, SettingsType type, long id)
	{
		ConnectInfo info = getConnectInfo(type, id);
		if(info == null)
			return -1;

		activity = a;
		connecting = true;
		DispatchThread.handler.sendMessage(DispatchThread.handler.obtainMessage(IoState.IoState_OpenCon.ordinal(), info));
		return 1;
	}

	/**
	 * Connects to the device and keeps it among the favourites; runs on the dispatch thread.
	 */
	public final int open(ConnectInfo info)
	{
		int res = -1;
		connectedId = -1;
		// Up to retryCount tries, stopping at the first positive result. With a retryCount of 0,
		// res stays -1 and the error is reported.
		for(int i = 0; i < retryCount && res <= 0; i++)
			res = connectDevice(info);

		if(res > 0)
		{
			// Only a connection that worked is saved among the favourites and marked as connected.
			SettingsStore.getInstance(SettingsType.SettingsType_Persistent_e).save(DataStoreType.DataStoreType_All_e, info);
			connectedId = info.device.config.id;
		}
		else
			reportError(info, res, "Error in Connecting:", true);

		// Cleared, and the listener told, whether or not the connect worked.
		connecting = false;
		if(listener != null)
			listener.onConnectionChanged();
		return res;
	}

	/**
	 * Stops any search and drops the connection; notify tells the listener.
	 */
	public final void cancel(boolean notify)
	{
		searching = false;
		connecting = false;
		stop();
		connectedId = -1;
		if(notify && listener != null)
			listener.onConnectionChanged();
	}

	public final ConnectInfo getConnectInfo(SettingsType type, long id)
	{
		ConnectInfo info = new ConnectInfo(this);
		info.device.config.id = id;
		if(SettingsStore.getInstance(type).load(DataStoreType.DataStoreType_All_e, info) < 0)
			return null;
		return info;
	}

	public final long getConnectedId()
	{
		return connectedId;
	}

	public final boolean isConnecting()
	{
		return connecting;
	}

	public final boolean isSearching()
	{
		return searching;
	}

	/**
	 * Reads what is there, up to buf's length, when partial; otherwise fills buf. -1 on error.
	 */
	public final int read(byte[] buf, Boolean partial)
	{
		if(inputStream == null)
			return -1;

		int total = 0;
		try
		{
			// Without partial, the loop reads until buf is full. An end of stream before then
			// returns -1, even after some bytes came in.
			do
			{
				int n = inputStream.read(buf, total, buf.length - total);
				if(n < 0)
					return -1;
				total += n;
			}
			while(partial != Boolean.TRUE && total < buf.length);
		}
		catch(IOException e)
		{
			return -1;
		}
		return total;
	}

	public final Boolean write(byte[] b)
	{
		return writeToSocket(b);
	}

	/**
	 * Peeks at the connection the receive processor accepted from the agent.
	 */
	public final int readByte()
	{
		return processor.peekByte();
	}

	public final long bytesAvailable()
	{
		if(inputStream == null)
			return -1;

		try
		{
			return inputStream.available();
		}
		catch(IOException e)
		{
			return -1;
		}
	}

	/**
	 * Drops everything; stop also ends the receive processor's loop.
	 */
	public final void shutdown(Boolean stop)
	{
		stopped = stop;
		cancel(true);
	}
}
