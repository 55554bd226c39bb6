/*
 * Receives the discovery broadcasts registered by startDiscovery() and turns them into connection
 * attempts. Each found computer-class device becomes a ConnectInfo for a search connection, stored
 * by address; in proximity mode only the strongest device seen so far is kept. When discovery
 * finishes, the receiver cancels discovery and unregisters itself. A background thread then runs a
 * ConnectTask for each stored device, one after another, and finally one more that reports the end
 * of discovery. The tasks share this receiver's lock, callback, listener and connector.
 */
package com.valtanor.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valtanor.connection.ConnectCallback;
import com.valtanor.connection.Connector;
import com.valtanor.connection.DiscoveryListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.locks.ReentrantLock;

final class DiscoveryReceiver extends BroadcastReceiver
{       
    private BluetoothWrapper owner;
    private Activity activity;
    Connector wrapper;
    /**
     * Strongest RSSI accepted so far; 0 means none yet, and it changes only in proximity mode.
     */
    private short bestRssi = 0;
    ConnectCallback callback;
    DiscoveryListener listener;
    private HashMap foundDevices;
    /**
     * Taken by each ConnectTask of this receiver around its connect or finish call.
     */
    ReentrantLock lock;
    private SearchType searchType;

    public DiscoveryReceiver(BluetoothWrapper parent, Activity a, Connector wrapper, ConnectCallback callback, DiscoveryListener listener, SearchType type)
    {
        super();
        this.owner = parent;
        this.activity = a;
        this.wrapper = wrapper;
        this.callback = callback;
        this.listener = listener;
        this.foundDevices = new HashMap();
        this.lock = new ReentrantLock();
        this.searchType = type;
    }
    
    @Override
    public final void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if(owner.checkAdapter() < 0)
            return;
        
        if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action))
        {

        } 

        else if (BluetoothDevice.ACTION_FOUND.equals(action))
        {
            FoundDevice foundDevice = new FoundDevice(this);

            BluetoothClass deviceClass = null;
            foundDevice.device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            deviceClass = intent.getParcelableExtra(BluetoothDevice.EXTRA_CLASS);
            // Only computers are considered.
            if (deviceClass.getMajorDeviceClass() == BluetoothClass.Device.Major.COMPUTER)
            {
                Boolean acceptable = false;
                // Worked example: a first report at -60 passes (best 0, -60 > -70), then -50 beats
                // -60 and replaces it, then -80 is refused. A first report at -75 is refused. A
                // missing RSSI extra reads as 0, which passes while best stays 0.
                if (this.searchType == SearchType.SearchType_Prox_e)   		// Proximity search. Looking for the one with strongest proximity
                {
            	    short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, (short)0);
                    if (this.bestRssi == 0 && rssi > -70)
                    {
                        this.bestRssi = rssi;
                        acceptable = true;
                    }
                    else if (rssi > this.bestRssi)
                    {
                        this.bestRssi = rssi;
                        acceptable = true;
                    }
		}

                if (this.searchType != SearchType.SearchType_Prox_e || acceptable != false)
		{
                    // Add the device to the list of found devices.
                    foundDevice.info = new ConnectInfo(CommWrapper.instance);
                    foundDevice.info.connectType = ConnectType.ConnectType_Search_e;			// This is a socket initiated by us. 
                    foundDevice.info.address = foundDevice.device.getAddress();
                    foundDevice.info.slot = new DeviceSlot(foundDevice.info);
                    // In proximity mode this is the report's own RSSI, just stored; otherwise it
                    // is 0, which makes connectDevice() disable the slot.
                    foundDevice.info.slot.state = this.bestRssi;
                    foundDevice.info.slot.info = new DeviceInfo(CommWrapper.instance);
                    // A repeated address keeps its first entry. In proximity mode a new best
                    // device clears the map first, so at most one entry remains.
                    if (foundDevices.containsKey(foundDevice.info.address) == false)
                    {
                        if (this.searchType == SearchType.SearchType_Prox_e)
                        {
                            // Only one device may be added in proximity mode: the one with the best RSSI so far
                            this.foundDevices.clear();
                        }
                        this.foundDevices.put(foundDevice.info.address, foundDevice);
                    }
                }	
            }
        }

        else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))
        {
            // Discovery is cancelled and the receiver unregistered only while the owner still
            // marks discovery as running.
            if(owner.checkAdapter() >= 0)
            {
                if(owner.discovering != false)
                {
                    owner.adapter.cancelDiscovery();
                    owner.discovering = false;
                    this.activity.unregisterReceiver(owner.discoveryReceiver);
                }
            }

            // Go through the found devices and start connect transactions
            final Iterator<FoundDevice> it = this.foundDevices.values().iterator();
            
            // Connections run one at a time: each thread is joined before the next starts, all on
            // a thread of their own so that the receiver's thread goes on.
            new Thread(new Runnable() {
                public void run()
                {
                    while (it.hasNext())
                    {
                        FoundDevice foundDevice = it.next();
                        Thread t = new Thread(new ConnectTask(DiscoveryReceiver.this, foundDevice.device, foundDevice.info));
                        t.start();
                        try
                        {
                            t.join();
                        } 
                        catch(InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    // The last task reports the end of discovery to the listener; it starts after
                    // every connect task has been joined and is not itself joined.
                    Thread t = new Thread(new ConnectTask(DiscoveryReceiver.this));
                    t.start();
                }
            }).start();
        }

        return;
    }
}
