/*
 * Incoming message whose body holds only a flip type number, read from the last field of the
 * buffer; it writes no body of its own.
 */
package com.valtanor.protocol;

import java.io.ByteArrayOutputStream;
import java.io.StringWriter;

public final class FlipTypeMessage extends ProtocolMessage {
    private Session owner;

	@Override
	public final Boolean writeBody(ByteArrayOutputStream stream) {
		return true;
	}

	@Override
	public final Boolean writeBodyLengths(StringWriter writer) {
		return true;
	}

	@Override
	public final Boolean parseBody(byte[] buffer, int position) {
		// position is the last field index parse consumed (3 after a full header), so the flip
		// type's length is the next entry.
		int lengthIndex = position + 1;
		int index = 0;
		int offset = 0;

		if (buffer == null || partLengths == null || lengthIndex < 0 || lengthIndex >= partLengths.length)
			return false;

		// the flip type is the last field; its offset is the sum of all lengths before it
		while (index < partLengths.length - 1) {
			offset += partLengths[index];
			index++;
		}

		// Example: lengths {1,2,1,1,1} give offset 5 and length 1, so the single digit at
		// buffer[5] is read.
		int curLen = partLengths[lengthIndex];
		if (curLen < 0 || offset < 0 || offset > buffer.length - curLen)
			return false;

		// flipType becomes null when the number matches no constant; non-digit text makes parseInt
		// throw.
		flipType = (FlipType) ProtocolMessage.fromOrdinal(
				Integer.parseInt(new String(buffer, offset, partLengths[lengthIndex])), FlipType.class);

		return true;
	}

	public FlipTypeMessage(Session session, RemoteButton btn) {
		super(session, btn, 0);
		owner = session;
	}

	/**
	 * Only the button is taken from the other message, and one body field is declared.
	 */
	public FlipTypeMessage(Session session, FlipTypeMessage info) {
		super(session, info.button, 1);
		owner = session;
	}
}
