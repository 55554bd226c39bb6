package com.valtanor.settings;

/**
 * Each value names its own preferences file and directory.
 */
public enum SettingsType {

	SettingsType_Temp_e,
	SettingsType_Persistent_e,
	;
}
