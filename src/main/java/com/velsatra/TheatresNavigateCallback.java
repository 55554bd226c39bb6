/*
 * Handles one response to a navigate request. The first response for its handle removes the
 * pending entry, logs a non-OK status from element 1 of objs[1], and sets a fixed flip type on
 * owner.commWrapper. A second response, or one for an unknown handle, finds no entry and returns
 * false.
 */
package com.velsatra;

import android.app.Activity;
import android.util.Log;
import com.valtanor.callback.ActionHandler;
import com.valtanor.protocol.FandangoMessage;
import com.valtanor.protocol.FlipType;
import com.valtanor.protocol.ProtocolMessage;
import com.valtanor.protocol.ResponseStatus;

final class TheatresNavigateCallback implements ActionHandler
{
	private Activity activity;
	private theatres owner;
	public TheatresNavigateCallback(theatres owner, int handle, Activity activity)
	{
		this.owner = owner;
		this.activity = activity;
		// Registered in the owner's pendingCallbacks under handle, and removed on the first
		// response.
		owner.pendingCallbacks.put(handle, this);
	}
	
	@Override
	public boolean onResponse(int handle, Object[] objs)
	{
		TheatresNavigateCallback callback = (TheatresNavigateCallback)owner.pendingCallbacks.remove(handle);
		if (callback == null)
			return false;
		ProtocolMessage[] responses = (ProtocolMessage[]) objs[1];
		FandangoMessage resp = (FandangoMessage) responses[1];
		if(resp.status != ResponseStatus.Rsp_Status_OK)
			Log.d("VelsaTra.theatres", "Not OK return from NAVIGATE:" + resp.status);
		// The flip type is set even when the status is not OK.
		owner.commWrapper.setFlipType(FlipType.FlipTypes_Fandango_e);
		return true;
	}
}
