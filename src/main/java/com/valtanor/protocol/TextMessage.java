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

	public TextMessage(Session dispatch) {
		super(dispatch, RemoteButton.RemCtrl_Btn_Characters_e, 0);
		owner = dispatch;
	}

	public TextMessage(Session dispatch, String txt) {
		super(dispatch, RemoteButton.RemCtrl_Btn_Characters_e, 1);
		owner = dispatch;
		text = txt;
	}
}
