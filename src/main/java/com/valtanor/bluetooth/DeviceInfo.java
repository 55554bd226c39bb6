/*
 * Holds one device's details, which FindRequest fills field by field from a find reply; the
 * constructor starts with null strings, index zero, disabled and the Total deploy mode.
 */
package com.valtanor.bluetooth;

final public class DeviceInfo {
	public DeployMode deployMode;
	public int index;
	public String ipAddress;
	public String hostName;
	public String serialNumber;
	public String firmware;
	public String model;

	public long lastSeen;
	public boolean enabled;

	private CommWrapper comm;

	public DeviceInfo(CommWrapper comm){
		this.comm = comm;
		this.deployMode = DeployMode.DeployMode_Total_e;
		this.index = 0;
		this.ipAddress = null;
		this.hostName = null;
		this.serialNumber = null;
		this.firmware = null;
		this.model = null;
		this.enabled = false;
	}
}
