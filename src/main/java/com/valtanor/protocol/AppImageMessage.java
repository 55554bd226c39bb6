/*
 * Binary payload message bound to the app-image button, keeping its session.
 */
package com.valtanor.protocol;

public final class AppImageMessage extends BinaryPayload {
    private Session owner;

	public AppImageMessage(Session session) {
		super(session, RemoteButton.RemCtrl_Btn_AppImage_e);
		owner = session;
	}
}
