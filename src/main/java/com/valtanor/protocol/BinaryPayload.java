package com.valtanor.protocol;

import java.io.ByteArrayOutputStream;
import java.io.StringWriter;

public abstract class BinaryPayload extends ProtocolMessage {

	private byte[] data;

	private Session parent;

    BinaryPayload(Session parent, RemoteButton button){
        super(parent, button, 1);
        this.parent = parent;
    }

	/**
	 * Only parseBody fills data, so sending this type writes an empty body.
	 */
	public final Boolean writeBody(ByteArrayOutputStream byteStream) {
		// Nothing to serialize.
		return Boolean.TRUE;
	}

	public final Boolean writeBodyLengths(StringWriter writer) {
		// Nothing to write.
		return Boolean.TRUE;
	}

	/**
	 * Copies from start to the end of the buffer. A start equal to the length yields an empty
	 * array, and a start beyond it throws.
	 */
	public final Boolean parseBody(byte[] bytes, int start) {
		// Grab all bytes remaining in the buffer into a byte array.
		data = new byte[bytes.length-start];
		for(int i=0, x=start; x<bytes.length; i++,x++){
			data[i] = bytes[x];
		}
		return Boolean.TRUE;
	}

	public final byte[] getData() {
		return data;
	}
}
