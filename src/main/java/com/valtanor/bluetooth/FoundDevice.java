/*
 * Pairs a discovered Bluetooth device with its ConnectInfo and the receiver that found it.
 */
package com.valtanor.bluetooth;

import android.bluetooth.BluetoothDevice;

final class FoundDevice {
	private DiscoveryReceiver receiver;
	BluetoothDevice device;
	ConnectInfo info;

	FoundDevice(DiscoveryReceiver receiver){
		this.receiver = receiver;
	}
}
