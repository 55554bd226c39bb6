package com.velsatra;

import android.app.Activity;
import android.util.Log;
import com.valtanor.callback.ActionHandler;
import com.valtanor.protocol.FlipType;
import com.valtanor.protocol.FlipTypeMessage;
import com.valtanor.protocol.ResponseStatus;

final class MainNavigateCallback implements ActionHandler
{
	private Activity activity;
	final main owner;
	/**
	 * Registers itself under handle when built. onResponse removes the entry, so each handle is
	 * answered once.
	 */
	public MainNavigateCallback(main owner, int handle, Activity activity)
	{
		this.owner = owner;
		this.activity = activity;
		owner.pendingCallbacks.put(handle, this);
	}
	
	@Override
	public final boolean onResponse(int handle, Object[] objs)
	{
		// An unknown or already handled handle returns false and changes nothing.
		MainNavigateCallback pending = (MainNavigateCallback)owner.pendingCallbacks.remove(handle);
		if (pending == null)
			return false;
		// objs[0] is the previous FlipType and objs[1] the responses, of which index 1 is used. A
		// non-OK status is only logged, and its flip type is still applied.
		FlipTypeMessage[] responses = (FlipTypeMessage[]) objs[1];
		FlipTypeMessage resp = responses[1];
		if(resp.status != ResponseStatus.Rsp_Status_OK)
			Log.d("VelsaTra.main", "Not OK return from NAVIGATE:" + resp.status);
		owner.flipController.setFlipType(responses[1].flipType);
		FlipType previousType = (FlipType) objs[0];
		// If the applied type differs from the previous one, the list is refreshed on the UI
		// thread.
		if (previousType != owner.flipController.getFlipType())
		{
			activity.runOnUiThread(new ListRefreshTask(this));
		}
		return true;
	}
}
