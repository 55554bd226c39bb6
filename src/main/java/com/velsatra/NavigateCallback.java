package com.velsatra;

import android.app.Activity;
import android.util.Log;

import com.valtanor.callback.ActionHandler;
import com.valtanor.protocol.ButtonFlip;
import com.valtanor.protocol.FlipType;
import com.valtanor.protocol.ProtocolMessage;
import com.valtanor.protocol.ResponseStatus;

final class NavigateCallback implements ActionHandler {
	/**
	 * Registers itself under id so that a reply with that type can claim it.
	 */
	public NavigateCallback(main owner, final int id, Activity app) {
		this.owner = owner;
		activity = app;
		owner.pendingReplies.put(id, this);
	}

	@Override
	public boolean  onResponse(int type, Object[] data) {
		// Removing the entry means each id is handled at most once; duplicate or unknown replies
		// return false.
		final NavigateCallback pending = (NavigateCallback) owner.pendingReplies.remove(type);
		if (pending == null) {
			return false;
		}

		// The reply is expected as data[0] = previous FlipType and data[1] = a ProtocolMessage array
		// whose element 1 is a ButtonFlip.
		final ProtocolMessage[] msgs = (ProtocolMessage[]) data[1];
		final ButtonFlip flip = (ButtonFlip) msgs[1];
		// A non-OK status is only logged; the flip type is still applied.
		if (flip.status != ResponseStatus.Rsp_Status_OK) {
			Log.d("VelsaTra.main", "Not OK return from NAVIGATE:"
					+ flip.status);
		}

		final FlipType previousType = ((FlipType) data[0]);
		owner.flipController.setFlipType(msgs[1].flipType);
		// Compares the previous type against the new one just stored, and refreshes only on a
		// change.
		if (previousType != owner.flipController.getFlipType()) {
			// refresh the UI when the flip type changed
			activity.runOnUiThread(new MainRefreshTask(this));
		}

		return true;
	}

	final main owner;

	private Activity activity;
}
