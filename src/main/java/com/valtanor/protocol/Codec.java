/*
 * Per-message body hooks that ProtocolMessage's parse, writeTo and writeLengthsTo call after
 * handling the header fields.
 */
package com.valtanor.protocol;

import java.io.ByteArrayOutputStream;
import java.io.StringWriter;

interface Codec {
	public Boolean parseBody(byte[] buffer, int position);

	public Boolean writeBody(ByteArrayOutputStream stream);

	public Boolean writeBodyLengths(StringWriter writer);
}
