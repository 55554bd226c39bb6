package com.valtanor.protocol;

public final class AppImageMessage extends BinaryPayload {
    private Session session3;

	public AppImageMessage(Session session) {
		super(session, RemoteButton.RemCtrl_Btn_AppImage_e);
		session3 = session;
	}
}
