/*
 * Kinds of connection; only the search kind changes what connectDevice() does.
 */
package com.valtanor.bluetooth;

public enum ConnectType
{ 
    ConnectType_Search_e, 
    ConnectType__Accept_e, 
    ConnectType_Total_e
};
