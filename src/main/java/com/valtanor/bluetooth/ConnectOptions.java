/*
 * Per-connection flags tied to an owner; a new instance is enabled, retries, and is not secure.
 */
package com.valtanor.bluetooth;

public final class ConnectOptions 
{
    private CommWrapper owner;
    public boolean retry;
    public boolean enabled;
    public boolean secure;
    public ConnectOptions(CommWrapper parent)
    {
        owner = parent;
        enabled = true;
        secure = false;
        retry = true;
    }
    
}
