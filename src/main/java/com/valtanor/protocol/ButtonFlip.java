package com.valtanor.protocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;

public final class ButtonFlip extends ProtocolMessage {

	private Session owner;

	public ButtonFlip(Session session){
		super(session, RemoteButton.RemCtrl_Btn_Flip_e, 1);
		owner = session;
	}

	public ButtonFlip(Session parent, FlipType flipType){
		super(parent, RemoteButton.RemCtrl_Btn_Flip_e, 1);
		owner = parent;
		this.flipType = flipType;
	}

	public final Boolean writeBody(ByteArrayOutputStream byteStream) {
		// The body is the decimal ordinal of flipType; for example, ordinal 3 writes the single
		// byte '3'.
		String id = Integer.toString(this.flipType.ordinal());

		try {
			byteStream.write(id.getBytes());
			return Boolean.TRUE;
		} catch (IOException e) {
			return Boolean.FALSE;
		}
	}

	public final Boolean writeBodyLengths(StringWriter writer) {
		// The digit count of that ordinal, followed by a dot: ordinal 12 gives "2.".
		String idLen = Integer.toString(Integer.toString(this.flipType.ordinal()).length());
		idLen = idLen + ".";
		writer.write(idLen);
		return Boolean.TRUE;
	}

	public final Boolean parseBody(byte[] byteStream, int start) {
		// Note that the offsets are zero-based.
		// Also note that the offsets are relative to any previous parts of the message (nesting)
		int off = 0;
		int x = 0;
		String tmp;
		// off sums every part length except the last, so the flip type is read from the final
		// part.
		for (x = 0; x < partLengths.length - 1; ++x) {
			off += partLengths[x];
		}
		start++;        // Keep track of which index we're at.
		// Get the message's flip type.
		tmp = new String(byteStream, off, partLengths[start]);

		// Non-numeric text throws NumberFormatException out of parseBody.
		this.flipType = (FlipType) fromOrdinal(Integer.parseInt(tmp), FlipType.class);

		return Boolean.TRUE;
	}
}
