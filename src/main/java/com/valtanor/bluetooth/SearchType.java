/*
 * The kinds of search that CommWrapper.search passes on to discovery.
 */
package com.valtanor.bluetooth;

public enum SearchType
{
	SearchType_Pics_e,
	SearchType_Prox_e
}
