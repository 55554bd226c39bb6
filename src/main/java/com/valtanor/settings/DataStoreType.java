/*
 * Chooses what SettingsStore save, load and delete act on: the preferences record, the image file,
 * or both in turn.
 */
package com.valtanor.settings;

public enum DataStoreType {

	DataStoreType_BLE_e,
	DataStoreType_AppImage_e,
	DataStoreType_All_e,
	;
}
