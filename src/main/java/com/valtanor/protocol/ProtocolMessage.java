/*
 * Frames each message as a run of text fields plus a separate dot-delimited list of their byte
 * lengths. On output, writeTo emits a header of field count and button ordinal, then the subclass
 * body, and writeLengthsTo emits the matching lengths. On input, parseLengths must run first to
 * fill partLengths. parse then walks the four header fields and hands the last index to the
 * subclass's parseBody. It also builds Base64 HMAC-SHA512 digests.
 */
package com.valtanor.protocol;

import android.os.Build;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public abstract class ProtocolMessage implements Codec {
	public ResponseStatus status;
	public FlipType flipType;
	public String hmac;
	private int sequence;
	private Session session;
	protected RemoteButton button;
	protected boolean omitHeader;
	private int fieldCount;
	/**
	 * Byte length of each field, filled by parseLengths and read by parse and by subclass
	 * parseBody methods.
	 */
	protected int[] partLengths;
	// HMAC key parts, concatenated as decimal strings
	private final int[] hmacKeyParts = new int[] { 0, 0, 0 };

	/**
	 * Linear search by ordinal; returns null when no constant matches or the class is not an enum.
	 */
	public static Enum fromOrdinal(int i, Class e) {
		Enum[] values = (Enum[]) e.getEnumConstants();
		if (values != null) {
			for (int m = 0; m < values.length; m++)
				if (values[m].ordinal() == i)
					return values[m];
		}
		return null;
	}

	/**
	 * Expects a leading dot and a dot after every number, so ".1.2." yields {1, 2}. Slots not
	 * reached stay 0, and more numbers than fieldCount fail.
	 */
	public final Boolean parseLengths(String input) {
		int fieldIndex = 0;
		int lenIndex = 0;
		if (fieldCount < 0)
			return false;
		partLengths = new int[fieldCount];
		for (int curPos = 0; curPos < input.length(); ++curPos) {
			if (input.charAt(curPos) != '.')
				continue;
			if (lenIndex == 0) {
				lenIndex = curPos + 1;
				continue;
			}
			if (fieldIndex >= partLengths.length)
				return false;
			String len = input.substring(lenIndex, curPos);
			// Empty or non-numeric text between dots makes parseInt throw rather than return
			// false.
			int value = Integer.parseInt(len);
			if (value < 0)
				return false;
			partLengths[fieldIndex++] = value;
			lenIndex = curPos + 1;
		}

		return true;
	}

	public final Boolean parse(byte[] data, Boolean partial) {
		int field = 0;

		// A full parse needs one length per field, so parseLengths must have run with the same
		// fieldCount.
		if (partial != true && (partLengths == null || partLengths.length != fieldCount))
			return false;

		if (partial != true) {
			if (data == null || partLengths.length < 4)
				return false;

			int offset = 0;

			int curLen = this.partLengths[field];
			if (!fits(data, offset, curLen))
				return false;
			// The count read here replaces the constructed one, so later writes use the sender's
			// value.
			fieldCount = Integer.parseInt(new String(data, offset, curLen));
			offset += curLen;

			curLen = this.partLengths[++field];
			if (!fits(data, offset, curLen))
				return false;
			button = (RemoteButton) fromOrdinal(Integer.parseInt(new String(data, offset, curLen)), RemoteButton.class);
			offset += curLen;

			curLen = this.partLengths[++field];
			if (!fits(data, offset, curLen))
				return false;
			status = (ResponseStatus) fromOrdinal(Integer.parseInt(new String(data, offset, curLen)), ResponseStatus.class);
			offset += curLen;

			curLen = this.partLengths[++field];
			if (!fits(data, offset, curLen))
				return false;
			sequence = Integer.parseInt((new String(data, offset, curLen)));
		}

		// After a full header field is 3, the sequence slot; when partial it is 0 and the header
		// is skipped.
		return parseBody(data, field);
	}

	/**
	 * Written as offset <= length - len so a large len cannot overflow the sum.
	 */
	private static boolean fits(byte[] data, int offset, int len) {
		return len >= 0 && offset >= 0 && offset <= data.length - len;
	}

	protected final String computeHmac(byte[] data) {
		SecretKeySpec secretKey = null;

		// Key text joins the decimal digits of each hmacKeyParts entry, then is encoded as UTF-8.
		String key = new String();
		for (int part : this.hmacKeyParts)
			key += Integer.toString(part);

		try {
			secretKey = new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA512");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return null;
		}

		Mac mac;
		try {
			mac = Mac.getInstance("HmacSHA512");
			mac.init(secretKey);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
			return null;
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			return null;
		}

		byte[] digest = null;
		try {
			digest = mac.doFinal(data);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			return null;
		}

		String hash = null;
		// Uses the platform encoder above FROYO and the Apache Commons encoder otherwise.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.FROYO)
			hash = Base64.encodeToString(digest, Base64.DEFAULT);
		else
			hash = new String(org.apache.commons.codec.binary.Base64.encodeBase64(digest));

		return hash;
	}

	public final Boolean writeTo(ByteArrayOutputStream stream) {
		if (omitHeader != true) {
			// Example: a TextMessage has fieldCount 5, so with button ordinal 12 the header is
			// "312". The digits run together, so only the lengths list separates them.
			String header = Integer.toString(fieldCount - 2) + Integer.toString(button.ordinal());

			try {
				stream.write(header.getBytes());
			} catch (IOException e) {
				return false;
			}
		}

		writeBody(stream);
		return true;
	}

	public final Boolean writeLengthsTo(StringWriter writer) {
		String lengths = new String();
		lengths += (".");
		// Records the digit counts of both header values, giving ".1.2." for "312"; the body then
		// appends its own lengths in the same format.
		lengths += Integer.toString(Integer.toString(fieldCount - 2).length());
		lengths += (".");
		lengths += Integer.toString(Integer.toString(button.ordinal()).length());
		lengths += (".");

		writer.write(lengths);
		writeBodyLengths(writer);
		return true;
	}

	ProtocolMessage(Session s, RemoteButton btn, int fields) {
		session = s;
		status = ResponseStatus.Rsp_Status_Unknown;
		sequence = 0;
		flipType = FlipType.FlipTypes_MCE_e;

		// four header fields (field count, button, status, sequence) precede
		// the body fields
		fieldCount = fields + 4;
		omitHeader = false;

		button = btn;
	}
}
