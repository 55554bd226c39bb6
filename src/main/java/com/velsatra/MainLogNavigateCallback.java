/*
 * Handles one response to a request identified by handle. The constructor registers it in
 * owner.pendingResponses, and the first matching response removes it, so any later response for
 * that handle returns false. Element 1 of the array in objs[1] is read as a TextMessage, and a
 * non-OK status is only logged.
 */
package com.velsatra;

import android.app.Activity;
import android.util.Log;
import com.valtanor.callback.ActionHandler;
import com.valtanor.protocol.ProtocolMessage;
import com.valtanor.protocol.ResponseStatus;
import com.valtanor.protocol.TextMessage;

final class MainLogNavigateCallback implements ActionHandler
{
	private Activity activity;
	private main owner;
	public MainLogNavigateCallback(main owner, int handle, Activity activity)
	{
		this.owner = owner;
		this.activity = activity;
		owner.pendingResponses.put(handle, this);
	}
	
	@Override
	public boolean onResponse(int handle, Object[] objs)
	{
		MainLogNavigateCallback pending = (MainLogNavigateCallback)owner.pendingResponses.remove(handle);
		if (pending == null)
			return false;
		ProtocolMessage[] responses = (ProtocolMessage[]) objs[1];
		TextMessage resp = (TextMessage) responses[1];
		if(resp.status != ResponseStatus.Rsp_Status_OK)
			Log.d("VelsaTra.main", "Not OK return from NAVIGATE:" + resp.status);
		return true;
	}
}
