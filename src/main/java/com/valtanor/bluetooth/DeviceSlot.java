/*
 * Pairs a device's integer state with a fresh DeviceInfo built on the connection's comm.
 */
package com.valtanor.bluetooth;

final public class DeviceSlot {
	private ConnectInfo connectInfo;
	public int state;
	public DeviceInfo info;

	public DeviceSlot(ConnectInfo connectInfo){
		this.connectInfo = connectInfo;
		this.info = new DeviceInfo(connectInfo.comm);
		this.state = 0;
	}
}
