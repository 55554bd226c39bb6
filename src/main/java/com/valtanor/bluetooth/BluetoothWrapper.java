/*
 * Wraps the phone's Bluetooth adapter to open, accept and use one RFCOMM link at a time, and keeps
 * a map of known devices saved to the app-private file "apfn". init() must run first:
 * initStorage() loads the map, opens the shared static writer and fetches the default adapter, and
 * the socket methods return a failure value while initialized is false. Outgoing links go
 * connect() → connectDevice() → createSocket() → connectSocket(); the callback then runs and the
 * link is closed. Incoming links come through waitForConnection(), which listens via
 * startListening(). Once connected, writeToSocket() and peekByte() use the shared socket and
 * pushback stream, disconnect() resets the link state, and startDiscovery() hands inquiry results
 * to a DiscoveryReceiver.
 */
package com.valtanor.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.valtanor.connection.ConnectCallback;
import com.valtanor.connection.Connector;
import com.valtanor.connection.DiscoveryListener;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PushbackInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Encapsulates the Bluetooth adapter in Android phones and provides
 * RFCOMM connection facilities to the extending classes. The port in use
 * is known only once a successful connection is made to the peer at the
 * other end.
 */
public class BluetoothWrapper implements Connector
{

    protected static int retryCount = 3;              // Number of retries to be made before a connection failure is reported.

    /**
     * Service record UUID that createSocket() connects to, on both the insecure and the secure
     * path; the peer must publish its RFCOMM service under the same value.
     */
    private static UUID sppUuid = UUID.fromString("05E955C5-CE9A-46e8-818F-3D0C820B3AA2");
 
    BluetoothAdapter    adapter = null;                 // Bluetooth adapter instance
    private BluetoothDevice remoteDevice = null;        // Information about the peer with which the connection is established

    protected BluetoothSocket socket = null;                 // Bluetooth socket to the peer
    /**
     * Listening socket opened by startListening(); while it is non-null, startListening() returns
     * the stored port instead of opening another.
     */
    private BluetoothServerSocket serverSocket = null;
    /**
     * Static, so one lock serialises peekByte() across every wrapper instance, not just this one.
     */
    private static ReentrantLock readLock = new ReentrantLock();

    private Boolean             connected = false;                 // Does the calling instance have any connection established with any peer
    /**
     * Set by startDiscovery() and cleared by stop() and by DiscoveryReceiver when discovery
     * finishes; both check it before cancelling discovery.
     */
    Boolean             discovering = false;
    private Boolean             initialized = false;               // Has the adapter been initialised?
    protected Activity            activity = null;
    DiscoveryReceiver           discoveryReceiver = null;
    /**
     * Static stream to the "apfn" file, opened by initStorage() and used by every
     * saveKnownDevices() call; null until initStorage() succeeds and again once a wrapper's
     * finalize() has closed it.
     */
    private static ObjectOutputStream apfnWriter = null;
    /**
     * RFCOMM channel of the current link, read after connectSocket() succeeds or chosen in
     * startListening(); disconnect() resets it to -1.
     */
    protected int port = -1;

    /**
     * Pushback wrapper over the socket input, rebuilt for each new link, so peekByte() can read a
     * byte and put it back for the next read.
     */
    protected PushbackInputStream inputStream = null;        
    
    /**
     * Known devices keyed by address string, loaded from and saved to "apfn"; connectDevice()
     * removes an entry when a searched device reports state 0.
     */
    protected HashMap knownDevices;
    /**
     * When true, a disabled adapter is switched on directly; when false, the user is asked through
     * the system enable request.
     */
    private Boolean autoEnable = false;
    /**
     * Request code passed with the enable request, so the activity's result handler can tell that
     * request apart.
     */
    private static int enableRequestCode = 39;
    
    /**
     * Leaves initialized false, so the socket methods refuse to work until init() has run
     * initStorage() successfully.
     */
    protected BluetoothWrapper() 
    {
        this.initialized = false;
        this.connected = false;
        this.discovering = false;
        this.knownDevices = new HashMap();
    }
    
    /**
     * Returns initStorage()'s code: 1 or 2 on success, negative on a storage or adapter failure.
     */
    protected final synchronized int init(Activity a, boolean autoEnable)
    {
        this.activity = a;
        this.autoEnable = autoEnable;
        return initStorage();
    }
    
    /**
     * Returns -10 without an adapter, -20 for null info, the callback's result after a connect, or
     * the last failing code from connectDevice(). Up to retryCount attempts are made, stopping at
     * the first positive result; with 3 attempts giving -20, -20, 1 the callback runs once.
     */
    @Override
    public final int connect(ConnectInfo info, ConnectCallback cb)
    {
        int rv = checkAdapter();
        
        if(rv < 0)
            return -10;
        
        rv = -1;
        
        if(info == null) 
            return -20;

        String errMsg = "ExampleApp Service not available:";
        for(int i = 0; i < BluetoothWrapper.retryCount; i++)
        {
            rv = connectDevice(info);
            if(rv > 0)
                break;
        }
        
        // The link exists only for the callback: it is closed as soon as onConnected() returns.
        if(rv > 0)
        {
            rv = cb.onConnected(info);
            disconnect();
        }
        else
        {
            // Only -10 keeps the "not available" text; connectSocket() gives -10 both for a failed
            // service discovery and for an uninitialised wrapper, and connectDevice() gives it
            // when the adapter is missing.
            if(rv != -10)
                errMsg = "Error in Connecting:";
            reportError(info, rv, errMsg, true);
        }
        
        return rv;
    }
    
    /**
     * Takes the name from the socket's peer, falling back to info.address whenever that lookup
     * throws, including when socket is null. immediate=true posts an ErrorDialog and false an
     * ErrorToast, both to the UI thread; the warning is logged in both cases, twice when not
     * immediate.
     */
    public final void reportError(ConnectInfo info, int result, String errMsg, Boolean immediate)
    {
        String deviceName = "";
        try
        {
            deviceName = socket.getRemoteDevice().getName();
        }
        catch(Exception e)
        {
            deviceName = info.address;
        }
        if(immediate == true)
        {
            ErrorDialog e = new ErrorDialog(this, errMsg, deviceName, result);
            this.activity.runOnUiThread(e);
        }
        else
        {
            Log.w("ExampleApp.BTWrapper", errMsg + deviceName + ": Error:" + Integer.toString(result));
            ErrorToast t = new ErrorToast(this, errMsg, deviceName, result);
            this.activity.runOnUiThread(t);
        }
        Log.w("ExampleApp.BTWrapper", errMsg + deviceName + ": Error:" + Integer.toString(result));
    }
    
    /**
     * Accepts one incoming link on the listening socket and returns true at once if already
     * connected. A timeout of 0 blocks until a peer connects; otherwise accept is retried in 1000
     * ms slices until a peer arrives or the summed wait reaches timeout, e.g. 2500 allows three
     * attempts (totals 1000, 2000, 3000). A negative timeout stops after one attempt.
     */
    protected final Boolean waitForConnection(int timeout)
    {
        Boolean   finished = false;
        int rv = checkAdapter();
        if(rv < 0)
            return false;
        
        if(this.initialized != true)
            return false;
        
        if(this.connected == true)
            return true;

        try
        {
            // Channel -1 lets startListening() pick a random channel, or reuse the server socket
            // and port already open.
            rv = this.startListening(-1);
            if(rv < 0)
                return false;
            BluetoothServerSocket server = serverSocket;

            // A socket left from a failed outgoing connect is not a connection.
            if(socket != null)
                socket.close();
            socket = null;

            if(timeout == 0)
                socket = server.accept();
            else
            {
                finished = true;
                int totalTimeWaiting = 0;
                while(finished)
                {
                    try
                    {
                        socket = server.accept(1000);
                        finished = false;
                    }
                    catch(IOException e)
                    {
                        totalTimeWaiting += 1000;
                        if(totalTimeWaiting >= timeout)
                            finished = false;
                    }
                }
            }
        }
        catch(IOException e)
        {
            Log.e("ExampleApp.BTWrapper", "Error in wait");
            return false;
        }
        // socket stays null here when every timed accept failed.
        if(socket == null)
        {
            Log.e("ExampleApp.BTWrapper", "Error in wait");
            return false;       
        }
        else
        {
            try
            {
                // The peer and a new pushback stream come from the accepted socket; connected is
                // set only after both succeed.
                remoteDevice = socket.getRemoteDevice();        
                inputStream = new PushbackInputStream(socket.getInputStream());
                this.remoteDevice = this.socket.getRemoteDevice();
            }
            catch(IOException e)
            {
                Log.e("ExampleApp.BTWrapper", "Error in wait : 1");
                return false;
            }
            this.connected = true;
        }
        return true;
    }
    
    /**
     * Writes the whole array to the socket's output stream; returns false if the adapter, init or
     * connection check fails or the write throws.
     */
    protected final Boolean writeToSocket(byte [] b)
    {
        int rv = checkAdapter();
        
        if(rv < 0)
            return false;
        
        if(this.initialized != true)
            return false;
        
        if(this.connected != true)
            return false;
        
        try
        {
            this.socket.getOutputStream().write(b);
        }
        catch(IOException e)
        {
            Log.e("ExampleApp.BTWrapper", "Error in writing");
            return false;
        }
        
        return true;
    }
    

    /**
     * Returns the next byte (0..255) without consuming it, or -1 on a failed check, end of stream
     * or read error. It blocks until a byte arrives, as read() does. When another thread is queued
     * on readLock the result becomes 0, while the byte stays pushed back.
     */
    protected final int peekByte()
    {
        int result = -1;

        int rv = checkAdapter();
        if(rv < 0)
            return result;

        Log.d("ExampleApp.BTWrapper", "recving data");

        if(this.initialized != true)
        {
            Log.e("ExampleApp.BTWrapper", "RECV: not initilaized");
            return -1;
        }
        if(this.connected != true)
        {
            Log.e("ExampleApp.BTWrapper", "RECV: Not connected yet to:" + (this.socket != null ? this.socket.getRemoteDevice().getAddress() : ""));
            return -1;
        }
        readLock.lock();
        try
        {
            result = this.inputStream.read();

            // The byte is pushed back so the next read sees it again; the end of the stream is not.
            if(result >= 0)
                this.inputStream.unread(result);
            if(readLock.hasQueuedThreads())
            {
                result = 0;
            }
        }
        catch(IOException e)
        {
            Log.e("ExampleApp.BTWrapper", "Error in read signal");
            result = -1;
        }
        readLock.unlock();
        
        return result;
    }
    
    /**
     * Cancels a running discovery, then closes the link and listening socket via disconnect();
     * returns false if the adapter or init check fails.
     */
    protected final synchronized Boolean stop()
    {
        int rv = checkAdapter();
        if(rv < 0)
            return false;
        
        if(this.initialized != true)
            return false;
 
        if(this.discovering != false)
        {
            this.adapter.cancelDiscovery();
            this.discovering = false;
        }
        
        return this.disconnect();
    }
    
    /**
     * Returns -1 when there is no adapter and 1 otherwise. A disabled adapter triggers
     * enableAdapter() but is not waited for, so 1 does not mean the adapter is on.
     */
    int checkAdapter()
    {
        int result = -1;
        if(this.adapter == null)
            result = -1;
        else
        {
            if(this.adapter.isEnabled() != true)
                this.enableAdapter(true);
            result = 1;
        }
        return result;
    }
    
    /**
     * Always returns 1; with req false it does nothing.
     */
    private int enableAdapter(Boolean req)
    {
        if(req != false)
        {
            if(this.autoEnable == false)
            {
                Intent btIntent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                activity.startActivityForResult(btIntent, BluetoothWrapper.enableRequestCode);
            }
            else
                adapter.enable();
        }
        return 1;
    }
    
    /**
     * Needs remoteDevice set, which connectDevice() does first. Above Gingerbread (API 10 on) an
     * insecure RFCOMM socket is used, else a secure one. Returns 1, -2 for a bad argument, -25 for
     * an I/O error, or -1 without an adapter.
     */
    private int createSocket()
    {
        int result = -1;
        if(this.checkAdapter() < 0)
            return result;
        
        try
        {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD)
            {
                socket = remoteDevice.createInsecureRfcommSocketToServiceRecord(sppUuid) ;
            }
            else
            {
                socket = remoteDevice.createRfcommSocketToServiceRecord(sppUuid);
            }
            result = 1;
        }
        catch(IllegalArgumentException e)
        {
            Log.e("ExampleApp.BTWrapper", "Error in creating con socket : 4");
            result = -2;
        }
        catch(IOException e)
        {
            Log.e("ExampleApp.BTWrapper", "Error in creating con socket : 3");
            result = -25;
        }        
        
        return result;
    }
    
    /**
     * Opens the created socket with a blocking connect and reads its channel into port; returns 1
     * at once if already connected. Failure codes: -30 without an adapter, -10 if not initialised
     * or the peer's service discovery failed, -20 other I/O errors, -2 to -5 for argument and
     * reflection errors.
     */
    private int connectSocket()
    {
        int result = -1;
        
        if(this.checkAdapter() < 0)
            return -30;
        
        if(this.initialized != true)
            return -10;
        
        if(this.connected != true)
        {
            try
            {
                // The channel in use is read from the socket's private port field
                Field socketPort = BluetoothSocket.class.getDeclaredField("mPort");
                socketPort.setAccessible(true);

                // connected and inputStream are set only after connect() and the port read both
                // succeed, so any exception leaves connected false.
                socket.connect();
                port = socketPort.getInt(socket);
                connected = true;
                inputStream = new PushbackInputStream(this.socket.getInputStream());
                result = 1;
            }
            catch (IOException e)
            {
                // A failed service discovery on the peer gives -10; other errors fall to -20.
                if("Service discovery failed".equals(e.getMessage()))
                    result = -10;
                else
                {
                    Log.e("ExampleApp.BTWrapper", "Error in connecting : 1");
                    result = -20;
                }
            }
            catch(IllegalArgumentException e)
            {
                Log.e("ExampleApp.BTWrapper", "Error in connecting : 2");
                result = -2;
            }
            catch(IllegalAccessException e)
            {
                Log.e("ExampleApp.BTWrapper", "Error in connecting : 3");
                result = -3;
            }
            catch(SecurityException e)
            {
                Log.e("ExampleApp.BTWrapper", "Error in connecting : 4");
                result = -4;
            }
            catch(NoSuchFieldException e)
            {
                Log.e("ExampleApp.BTWrapper", "Error in connecting : 5");
                result = -5;
            }
        }
        else
            result = 1;

        return result;
    }

    /**
     * Registers a new DiscoveryReceiver on activity a for found, started and finished broadcasts,
     * then starts an inquiry. It returns 1 at once, and results arrive later through the receiver,
     * which unregisters itself when discovery finishes. This wrapper is passed both as owner and
     * as the Connector that connects to found devices.
     */
    public final int startDiscovery(Activity a, ConnectCallback cb, DiscoveryListener l, SearchType type)
    {
        if(this.checkAdapter() < 0)
            return -1;
        
        this.discovering = true;
        this.discoveryReceiver = new DiscoveryReceiver(this, a, this, cb, l, type);
        IntentFilter filter;
        filter = new IntentFilter("android.bluetooth.device.action.FOUND");
        a.registerReceiver(this.discoveryReceiver, filter);
        filter = new IntentFilter("android.bluetooth.adapter.action.DISCOVERY_STARTED");
        a.registerReceiver(this.discoveryReceiver, filter);
        filter = new IntentFilter("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
        a.registerReceiver(this.discoveryReceiver, filter);
        
        this.adapter.startDiscovery();
        
        return 1;
    }
    
    
    /**
     * A positive channel is used as given; any other value draws a random channel from 0 to 29,
     * redrawn on each retry. Returns the channel, the stored port if already listening, -1 after
     * retryCount failed attempts or without an adapter, and -2, -4 or -6 when the method lookup
     * fails.
     */
    protected final int startListening(int channel)
    {
        int result = -1;
        
        if(this.checkAdapter() < 0)
            return result;
        
        if(this.serverSocket != null)
            return this.port;
        
        try
        {
            // Listen on the given channel, or on a random one, through the adapter's hidden method
            Method m = adapter.getClass().getDeclaredMethod("listenUsingInsecureRfcommOn", new Class[] {int.class});
            Random r = new Random();
            // A failure from the invoke is retried, at most retryCount times in all.
            for(int i = 0; i < BluetoothWrapper.retryCount; i++)
            {
                try
                {
                    if(channel > 0)
                        result = channel;
                    else
                        result = r.nextInt(30);
                    serverSocket = (BluetoothServerSocket)m.invoke(adapter, result);
                    port = result;
                    break;
                }
                catch(Exception e)
                {
                    Log.e("ExampleApp.BTWrapper", "Error in listen");
                    result = -1;
                }
            }
        }
        catch(SecurityException e)
        {
            Log.e("ExampleApp.BTWrapper", "Error in wait process : 1");
            result = -2;
        }
        catch(IllegalArgumentException e)
        {
            Log.e("ExampleApp.BTWrapper", "Error in wait process : 2");
            result = -4;
        }
        catch(NoSuchMethodException e)
        {
            Log.e("ExampleApp.BTWrapper", "Error in wait process : 3");
            result = -6;
        }
        
        return result;
    }
    
    /**
     * Drops any current link, looks up the peer by info.address and records whether it is bonded
     * before connecting. Returns -10 without an adapter, createSocket()'s negative code, or
     * connectSocket()'s result.
     */
    protected final int connectDevice(ConnectInfo info)
    {
        int socketResult;
        int result = -1;
        if(this.checkAdapter() < 0)
            return -10;
        
        disconnect();
        
        this.remoteDevice = adapter.getRemoteDevice(info.address);
        int bondState = this.remoteDevice.getBondState();
        Boolean isBonded = false;
        if(bondState == BluetoothDevice.BOND_BONDED)
            isBonded = true;
        
        socketResult = createSocket();
        result = socketResult;
        if(socketResult >= 0)
        {
            result = this.connectSocket();
            if(result > 0)
            {
                // For a search connection, slot.state 0 disables the slot and forgets the address,
                // saving the map only if the address was known; any other state enables the slot.
                // The bonded and unbonded branches apply the same rule. DiscoveryReceiver sets
                // state to bestRssi, which stays 0 outside proximity search.
                if (info.connectType == ConnectType.ConnectType_Search_e)
                {
                    if (isBonded != false)
                    {
                        if (info.slot.state == 0)
                        {
                            info.slot.info.enabled = false;
                            if (this.knownDevices.containsKey(info.address) != false)
                            {
                                this.knownDevices.remove(info.address);
                                this.saveKnownDevices();
                            }
                        }
                        else info.slot.info.enabled = true;
                    }
                    else if (info.slot.state == 0)
                    {
                        info.slot.info.enabled = false;
                        if (this.knownDevices.containsKey(info.address) != false)
                        {
                            this.knownDevices.remove(info.address);
                            this.saveKnownDevices();
                        }
                    }
                    else info.slot.info.enabled = true;
                }
            }
        }
        
        return result;
    }
    
    /**
     * Returns false before init. Closes the socket, then the server socket, and clears all link
     * state; if a close throws, the later steps are skipped, false is returned and fields may keep
     * their values.
     */
    protected synchronized Boolean disconnect()
    {
        Boolean rv = true;
        if(this.initialized != true)
            return false;
        try
        {
            if(this.socket != null)
            {
                this.socket.close();
                this.connected = false;
            }
            if(this.serverSocket != null)
                this.serverSocket.close();
            this.socket = null;
            this.serverSocket = null;
            this.port = -1;
            this.remoteDevice = null;
            this.connected = false;
        }
        catch(IOException e)
        {
            Log.e("ExampleApp.BTWrapper", "Error in disconnect");
            rv = false;
        }
        
        return rv;
    }
        
    public final BluetoothWrapper getSelf()
    {
        return this;
    }
    
    /**
     * apfnWriter is static, so closing it here affects every wrapper; once it is null, the next
     * initStorage() reads and reopens the file.
     */
    @Override
    public synchronized void finalize()
    {
        this.disconnect();
        try
        {
            if(apfnWriter != null)
                apfnWriter.close();
            apfnWriter = null;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Loads the known-device map only while the shared writer is not open (it is the marker), then
     * truncates "apfn" and writes the map back. A missing or empty file counts as a fresh start,
     * not an error.
     */
    protected int initStorage() 
    {
        int result = -1;

        if(BluetoothWrapper.apfnWriter == null)
        {
            // The APF has not been initialized or read yet. Do it now.
            try
            {
                FileInputStream fis = this.activity.openFileInput("apfn");
                try
                {
                    // An empty file makes this constructor throw EOFException, which the outer
                    // catch treats as a fresh start.
                    ObjectInputStream ois = new ObjectInputStream(fis);
                    // Each save appends the whole map, so the last one in the file is the newest.
                    try
                    {
                        while(true)
                            this.knownDevices = (HashMap)ois.readObject();
                    }
                    catch (java.io.EOFException e)
                    {
                    }
                }
                finally
                {
                    fis.close();
                }
                result = 1;
            }
            catch (java.io.FileNotFoundException e)
            {
                Log.i("ExampleApp.BTWrapper", "New installation. No APL found yet.");
                result = 1;         // No stored devices found. New installation
            }
            catch (java.io.EOFException e)
            {
                Log.i("ExampleApp.BTWrapper", "New installation maybe. No APL entries found.");
                result = 1;          // No stored devices found. New installation
            }
            catch (java.io.IOException e)
            {
                e.printStackTrace();
                result = -502;      // Error reading file
            }
            catch (ClassNotFoundException e)
            {
                e.printStackTrace();
                result = -503;      // Invalid objects from file
            }

            if(result < 0)
                return result;

            // Open the file for writing. Will be written throughout the life of the application.
            try
            {
                // openFileOutput without MODE_APPEND truncates the file, so the map just read must
                // be written back, which saveKnownDevices() does when the map is non-empty.
                FileOutputStream fos = this.activity.openFileOutput("apfn", Context.MODE_PRIVATE);
                apfnWriter = new ObjectOutputStream(fos);
                if(!this.knownDevices.isEmpty())
                    this.saveKnownDevices();
            }
            catch (FileNotFoundException e)
            {
                // On this write path -502 means the file could not be opened and -503 any other
                // I/O error, unlike the codes on the read path.
                e.printStackTrace();
                result = -502;
            }
            catch (java.io.IOException e)
            {
                e.printStackTrace();
                result = -503;
            }
            
            if(result < 0)
                return result;
        }
        else
        {
            result = 1;
        }
        
        // Make sure the adapter has been activated
        if((this.adapter != null) && (this.adapter.isEnabled() == false))
        {
            // On the first call adapter is still null, so this only runs on later calls; result 2
            // tells the caller an enable was requested.
            this.enableAdapter(true);
            result = 2;
        }

        // Obtain the default adapter on first initialisation
        if(this.initialized == false)
        {

            try 
            {
                // getDefaultAdapter() returns null on a device without Bluetooth; checkAdapter()
                // then fails, initialized stays false and the result is -1.
                this.adapter = BluetoothAdapter.getDefaultAdapter();    
            }
            catch(Exception e)
            {
                return -1;
            }
            if(checkAdapter() < 0)
                result = -1;
            else
                this.initialized = true;                
        }
        
        return result;
    }
    
    /**
     * Returns 1, or -501 when the write fails; apfnWriter must already be open, which
     * initStorage() ensures.
     */
    protected final int saveKnownDevices()
    {
        int res = 1;
        try
        {
            // reset() makes the stream forget objects already written, so writeObject() writes the
            // map again in full with its current entries rather than as a back-reference to the
            // earlier copy. Each save therefore appends one more map, and initStorage() keeps the
            // last one.
            BluetoothWrapper.apfnWriter.reset();                        // Clear the existing file contents
            BluetoothWrapper.apfnWriter.writeObject(this.knownDevices);        // Write the new contents
            BluetoothWrapper.apfnWriter.flush();                        // Flush
        }
        catch (java.io.IOException e)
        {
            e.printStackTrace();
            res = -501;
        }
        
        return res;
    }

    /**
     * Needs init() to have set the adapter; it is null before then.
     */
    public final Boolean isEnabled()
    {
        return this.adapter.isEnabled();
    }
    
}
