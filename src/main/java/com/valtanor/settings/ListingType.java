/*
 * Chooses the listing mode for SettingsStore.listIds, which handles only the Normal constant and
 * returns null for MRU.
 */
package com.valtanor.settings;

public enum ListingType {

	ListingType_Normal_e,
	ListingType_MRU_e,
	;
}
