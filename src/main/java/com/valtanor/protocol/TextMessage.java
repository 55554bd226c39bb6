/*
 * Message whose single body field is a text string, sent as its raw bytes. The one-argument form
 * declares no body field and leaves text null, so only the two-argument form can be written.
 */
package com.valtanor.protocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;

public final class TextMessage extends ProtocolMessage {
    private Session owner;
	private String text;

	@Override
	public final Boolean writeBody(ByteArrayOutputStream stream) {
		try {
			stream.write(text.getBytes());
		} catch (IOException e) {
			return false;
		}

		return true;
	}

	@Override
	public final Boolean writeBodyLengths(StringWriter writer) {
		String encodeLength = new String();
		
		// Counts bytes in the default charset, not chars, to match writeBody; "hi" yields "2.".
		encodeLength += (Integer.toString(text.getBytes().length));
		encodeLength += (".");
		
		writer.write(encodeLength);

		return true;
	}

	@Override
	public final Boolean parseBody(byte[] buffer, int position) {
		// nothing to do here

		return true;
	}

	public TextMessage(Session session) {
		super(session, RemoteButton.RemCtrl_Btn_Characters_e, 0);
		owner = session;
	}

	/**
	 * Declares one body field, giving fieldCount 5.
	 */
	public TextMessage(Session session, String txt) {
		super(session, RemoteButton.RemCtrl_Btn_Characters_e, 1);
		owner = session;
		text = txt;
	}
}
