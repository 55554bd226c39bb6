/*
 * Message carrying one FieldInfo as four body fields: name, type, value and unit. writeBody emits
 * their bytes back to back and writeBodyLengths emits each byte length. Incoming bodies are
 * accepted without being read.
 */
package com.valtanor.protocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;

public final class FandangoMessage extends ProtocolMessage {
    private Session owner;
	/**
	 * Set only by the two-argument constructor, so writing needs that constructor.
	 */
	private FieldInfo data;

	@Override
	public final Boolean writeBody(ByteArrayOutputStream stream) {
		// No separators are written; the receiver splits the fields using the lengths from
		// writeBodyLengths.
		String dataOut = data.name + data.type + data.value + data.unit;

		try {
			stream.write(dataOut.getBytes());
		} catch (IOException e) {
			return false;
		}

		return true;
	}

	@Override
	public final Boolean writeBodyLengths(StringWriter writer) {
		String encodeLength = new String();

		// Example: name "ab", type "x", value "" and unit "cm" give "2.1.0.2.". Lengths are byte
		// counts in the default charset, matching writeBody.
		encodeLength += (Integer.toString(data.name.getBytes().length));
		encodeLength += (".");
		encodeLength += (Integer.toString(data.type.getBytes().length));
		encodeLength += (".");
		encodeLength += (Integer.toString(data.value.getBytes().length));
		encodeLength += (".");
		encodeLength += (Integer.toString(data.unit.getBytes().length));
		encodeLength += (".");

		writer.write(encodeLength);

		return true;
	}

	@Override
	public final Boolean parseBody(byte[] buffer, int position) {
		return true;
	}

	public FandangoMessage(Session session) {
		super(session, RemoteButton.RemCtrl_Btn_Fandango_e, 0);
		owner = session;
	}

	public FandangoMessage(Session session, FieldInfo info) {
		super(session, RemoteButton.RemCtrl_Btn_Fandango_e, 4);
		owner = session;
		data = info;
	}
}
