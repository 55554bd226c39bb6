/*
 * Runs one step after a discovery on a thread of its own. Given a device, it connects to that
 * device through the wrapper's connect() and the callback; given none, it tells the listener that
 * discovery has finished. The call is made while holding the receiver's shared lock. The thread
 * gets a Looper prepared before the call and quit after it.
 */
package com.valtanor.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.util.Log;

import com.valtanor.connection.ConnectCallback;
import com.valtanor.connection.Connector;
import com.valtanor.connection.DiscoveryListener;

final class ConnectTask implements Runnable 
{
    private DiscoveryReceiver parent;
    private BluetoothDevice device;
    private ConnectInfo info; 
    private Connector wrapper;
    private ConnectCallback callback;
    private DiscoveryListener listener;
    
    public ConnectTask(DiscoveryReceiver discoveryReceiver)
    {
        parent = discoveryReceiver;
        device = null;
        info = null;
        callback = parent.callback;
        listener = parent.listener;
        wrapper = parent.wrapper;
    }

    /**
     * Device form: run() connects using d and i, while the one-argument form leaves device null
     * and signals the end of discovery.
     */
    public ConnectTask(DiscoveryReceiver discoveryReceiver, BluetoothDevice d, ConnectInfo i)
    {
        parent = discoveryReceiver;
        device = null;
        info = null;
        callback = parent.callback;
        listener = parent.listener;
        wrapper = parent.wrapper;
        device = d;
        info = i;
    }

    /**
     * The lock is released once: in the catch if the call throws, otherwise at the end while this
     * thread still holds it. Exceptions are logged and never rethrown.
     */
    @Override
    public final void run()
    {
        Boolean finish = true;
        Looper.prepare();

        if (device != null)
        {
            try 
            {
                parent.lock.lock();
                this.wrapper.connect(this.info, this.callback);
            }
            catch(Exception e)
            {
                parent.lock.unlock();
                Log.w("ExampleApp.BTWrapper", "Runtime exception in Inquiry processing:" + this.info.address);
                finish = false;
            }
        }
        else
        {
            try 
            {
                parent.lock.lock();
                this.listener.onDiscoveryFinished();
            }
            catch(Exception e)
            {
                // this.info is always null in the no-device form, so no address is logged.
                Log.w("ExampleApp.BTWrapper", "Runtime exception in Inquiry processing: end of discovery");
                parent.lock.unlock();
                finish = false;
            }
        }

        if(finish != false && parent.lock.isHeldByCurrentThread())
        {
            parent.lock.unlock();
        }

        Looper.myLooper().quit();
    }
}
