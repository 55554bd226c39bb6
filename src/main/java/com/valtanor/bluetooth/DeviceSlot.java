package com.valtanor.bluetooth;

final public class DeviceSlot {
	private ConnectInfo session;
	public int state;
	public DeviceInfo info;

	public DeviceSlot(ConnectInfo session){
		this.session = session;
		this.info = new DeviceInfo(session.comm);
		this.state = 0;
	}
}
