package com.valtanor.protocol;

import com.valtanor.bluetooth.ConnectInfo;
import com.valtanor.bluetooth.DeployMode;
import com.valtanor.bluetooth.DeviceSlot;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Objects;

final public class FindRequest extends ProtocolMessage {
	private Session owner;
	private int command;
	private ByteArrayOutputStream pending;

	private ConnectInfo target;


	/**
	 * Two-part form for sending a command. target stays null, so parseBody returns FALSE.
	 */
	public FindRequest(Session parent, int command) {
		super(parent, RemoteButton.RemCtrl_Find_e, 2);
		this.pending = null;
		this.target = null;
		this.owner = parent;
		this.command = command;
	}

	/**
	 * Nine-part form that receives a device description into target. command stays -1.
	 */
	public FindRequest(Session parent,  ConnectInfo target) {
		super(parent, RemoteButton.RemCtrl_Find_e, 9);
		this.pending = null;
		this.command = -1;
		this.owner = parent;
		this.target = target;
	}

	public final Boolean writeBody(ByteArrayOutputStream byteStream) {
		Boolean res = Boolean.TRUE;
		String id;
		if (this.pending == null) {
			id = Integer.toString(this.command);

			try {
				byteStream.write(id.getBytes());
				// The HMAC covers every byte in byteStream so far and is appended after them.
				this.hmac = computeHmac(byteStream.toByteArray());
				byteStream.write(this.hmac.getBytes());
			} catch (IOException e) {
				return Boolean.FALSE;
			}
		} else {
			try {
				// Second pass: replays the body buffered by writeBodyLengths, so the bytes sent
				// match the lengths already sent.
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
		// Serialize the body now, so that the length of the hex part is known.
		// Any changes to the writeBody() function have to be mirrored here
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		// Runs writeBody with pending still null, which sets hmac. hmac must be set before its
		// length is read below.
		this.writeTo(byteStream);
		String idLen = Integer.toString(Integer.toString(this.command).length());

		// The dot is the separator for the next string
		writer.write(idLen += "." + Integer.toString(this.hmac.length())
				+ ".");

		// We've just arranged the fields into a stringwriter.  The actual
		// write operation will take place in writeBody().
		this.pending = byteStream;

		// The header has already been taken into account in the process above.
		// We don't need to go through writeTo().
		this.omitHeader = true;

		return Boolean.TRUE;
	}

	public final Boolean parseBody(byte[] byteStream, int start) {
		if (target != null){
			int off = 0;
			int x = 0;
			String typeStr;
			// Offsets index the buffer decoded with the default charset, so they count characters.
			String text = new String(byteStream);

			// Each parse replaces any previous slot on target.
			target.slot = new DeviceSlot(Objects.requireNonNull(target));
			// Note that the offsets are zero-based.
			// Also note that the offsets are relative to any previous parts of the message (nesting)
			for (x = 0; x < start + 1; ++x) {
				off += partLengths[x];
			}
			start++;        // Keep track of which index we're at.

			typeStr = text.substring(off, off + partLengths[start]);
			// Non-numeric text in any numeric field throws NumberFormatException out of parseBody.
			target.slot.info.deployMode = (DeployMode) fromOrdinal(Integer.parseInt(typeStr), DeployMode.class);
			off += partLengths[start];
			start++;

			typeStr = text.substring(off, off + partLengths[start]);
			target.slot.info.index = Integer.parseInt(typeStr);
			off += partLengths[start];
			start++;

			typeStr = text.substring(off, off + partLengths[start]);
			target.slot.info.lastSeen = Long.parseLong(typeStr);
			off += partLengths[start];
			start++;

			typeStr = text.substring(off, off + partLengths[start]);
			target.slot.info.model = typeStr;
			off += partLengths[start];
			start++;

			typeStr = text.substring(off, off + partLengths[start]);
			target.slot.info.firmware = typeStr;
			off += partLengths[start];
			start++;

			typeStr = text.substring(off, off + partLengths[start]);
			target.slot.info.serialNumber = typeStr;
			off += partLengths[start];
			start++;

			typeStr = text.substring(off, off + partLengths[start]);
			target.slot.info.hostName = typeStr;
			off += partLengths[start];
			start++;

			typeStr = text.substring(off, off + partLengths[start]);
			target.slot.info.ipAddress = typeStr;
			off += partLengths[start];
			start++;

			typeStr = text.substring(off, off + partLengths[start]);
			target.slot.state = Integer.parseInt(typeStr);

			return Boolean.TRUE;
		}
		else{
			return Boolean.FALSE;
		}
	}
}
