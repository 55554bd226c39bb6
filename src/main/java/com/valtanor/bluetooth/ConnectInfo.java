package com.valtanor.bluetooth;

/**
 * One computer as the app knows it: how to reach it, what its Find reply said, and its picture.
 * device.config is the record SettingsStore stores under config.id.
 */
final public class ConnectInfo {
	/**
	 * Filled by onConnected from the Find reply; id is the device address read as hex.
	 */
	public static final class Config {
		public long id;
		public String address;
		public String name;
		public String vendor;
		public String model;
		public String zip;
		public DeployMode deployMode;
		public int proxThreshold;
		public boolean autoPair;
	}

	public static final class Device {
		public final Config config = new Config();
	}

	CommWrapper comm;
	public ConnectType connectType;
	public String address;
	public DeviceSlot slot;
	public final Device device = new Device();
	/**
	 * Picture bytes from the AppImage reply, decoded as a bitmap by the favourites grid.
	 */
	public byte[] appImage;

	public ConnectInfo(CommWrapper comm){
		this.comm = comm;
	}
}
