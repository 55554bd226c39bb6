/*
 * Deploy modes a device reports; DeviceInfo defaults to the Total entry.
 */
package com.valtanor.bluetooth;

public enum DeployMode {
	DeployMode_InRoom_e,
	DeployMode_AtDevice_e,
	DeployMode_Off_e,
	DeployMode_Total_e
}
