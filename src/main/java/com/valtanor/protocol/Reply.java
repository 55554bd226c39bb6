package com.valtanor.protocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;

final public class Reply extends ProtocolMessage {

	private Session parent;

	private int replyId;
	private String payload;
	private ByteArrayOutputStream pending;

	public int replySequence;

	public Reply(Session parent){
            // Two-part form used to parse an incoming reply: flip type and sequence.
            super(parent, RemoteButton.RemCtrl_Accept_e, 2);
            this.replyId = -1;
            this.pending = null;
            this.payload = null;
            this.replySequence = 0;
            this.parent = parent;
	}

	public Reply(Session parent, int replyId,  String payload){
		// Three-part form for sending: id, payload and HMAC. payload must be non-null before
		// writing.
		super(parent, RemoteButton.RemCtrl_Accept_e, 3);
        this.parent = parent;
        this.replyId = replyId;
        this.payload = payload;
	}


	public final Boolean writeBody(ByteArrayOutputStream byteStream) {
		Boolean res = Boolean.TRUE;
		String id;

		if (this.pending == null) {
			id = Integer.toString(this.replyId);

			try {
				byteStream.write(id.getBytes());
				byteStream.write(payload.getBytes());
				// The HMAC covers the id and payload bytes written so far.
				this.hmac = computeHmac(byteStream.toByteArray());
				byteStream.write(this.hmac.getBytes());
			} catch (IOException e) {
				return Boolean.FALSE;
			}
		} else {
			try {
				this.pending.writeTo(byteStream);
				this.pending.close();
				this.pending = null;
			} catch (IOException e) {
				e.printStackTrace();
				res = Boolean.FALSE;
			}
		}

		return res;
	}

	public final Boolean writeBodyLengths(StringWriter writer) {
		String idLen;
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		// Serialize the body now, so that the length of the hex part is known.
		this.writeTo(byteStream);
		// For example, id 7 with payload "ab" and an hmac of n chars gives "1.2.n.". The payload
		// count is in default-charset bytes.
		idLen = Integer.toString(Integer.toString(this.replyId).length());

		// the dot is a separator for the next string
		writer.write(idLen+="." + Integer.toString(this.payload.getBytes().length) + "." + Integer.toString(this.hmac.length()) + ".");

		// We've just arranged the fields into a stringwriter.  The buffered
		// bytes are written out in writeBody().
		this.pending = byteStream;

		// The header has already been taken into account in the process above.
		// We don't need to go through writeTo().
		this.omitHeader = true;

		return Boolean.TRUE;
	}


	public final Boolean parseBody(byte[] byteStream, int start) {
		// Note that the offsets are zero-based.
		// Also note that the offsets are relative to any previous parts of the message (nesting)
		int off = 0;
		int x = 0;
		String typeStr;
		// Stops two short of the end, so the last two parts hold the flip type and the sequence.
		for (x = 0; x < partLengths.length - 2; ++x) {
			off += partLengths[x];
		}
		start++;        // Keep track of which index we're at.

		// Get the message's flip type.
		typeStr = new String(byteStream, off, partLengths[start]);

		// Non-numeric text throws NumberFormatException instead of returning FALSE.
		this.flipType = (FlipType) fromOrdinal(Integer.parseInt(typeStr), FlipType.class);
		off = off + partLengths[start];
		start++;

		// Get the reply's own sequence number.
		typeStr = new String(byteStream, off, partLengths[start]);

		this.replySequence = Integer.parseInt(typeStr);
		
		// We always return success.
		return Boolean.TRUE;
	}
	
}
