package com.valtanor.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import com.valtanor.bluetooth.CommWrapper;
import com.valtanor.bluetooth.ConnectInfo;
import com.valtanor.bluetooth.DeployMode;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PipedOutputStream;
import java.io.PushbackInputStream;
import java.io.StringWriter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ProtocolManagerTest
{
	/**
	 * Thirteen fields; 1234, Model, Agent, htpc, localhost and -55 are read back from target.slot
	 * in the first test.
	 */
	private static final String[] FIND_REPLY = reply("13", "1", "1", "0", "1", "2", "1234", "Model", "Agent", "0001", "htpc", "localhost", "-55");
	/** What the phone wrote to the PC, a write an entry: its parts, then its acknowledgements. */
	private final List<String> seen = new ArrayList<String>();
	private final CommWrapper comm = new CommWrapper();

	/** A reply as the PC frames it: the field sizes' length, the sizes, the data's length, the data. */
	private static String[] reply(String... fields)
	{
		// For reply("ab", "c") the sizes are ".2.1.", giving {"5", ".2.1.", "3", "abc"}; lengths
		// count chars, which equal bytes for ASCII.
		String sizes = ".", data = "";
		for (String field : fields)
		{
			sizes += field.length() + ".";
			data += field;
		}
		return new String[] {"" + sizes.length(), sizes, "" + data.length(), data};
	}

	private ProtocolMessage[] find(ConnectInfo target)
	{
		// Two messages in one exchange: a find by button, then a find for the target whose reply
		// fills its slot.
		return new ProtocolMessage[] {new FindRequest(new Session(), RemoteButton.RemCtrl_Find_e.ordinal()), new FindRequest(new Session(), target)};
	}

	/**
	 * Runs messages through ProtocolManager on the wrapper's connection to a PC that, as plain byte
	 * streams, answers the phone's parts with acks (a byte a part), then sends the reply's parts
	 * (each read of the phone takes at most one part) and hangs up.
	 */
	private Boolean exchange(ProtocolMessage[] messages, String acks, String... reply)
	{
		final Deque<String> pc = new ArrayDeque<String>();
		// Each ack is its own part, so the phone reads exactly one ack per part it writes.
		for (char ack : acks.toCharArray())
			pc.add("" + ack);
		pc.addAll(Arrays.asList(reply));
		seen.clear();
		BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
		shadowOf(socket).setOutputStream(new PipedOutputStream() {
			@Override
			public void write(byte[] b, int off, int len)
			{
				// One entry per write call, so the indices of seen follow the protocol's parts.
				seen.add(new String(b, off, len));
			}
		});
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// The wrapper's private fields are set directly so it counts as connected without a real
		// connect; the names must match CommWrapper's fields.
		ReflectionHelpers.setField(comm, "adapter", BluetoothAdapter.getDefaultAdapter());
		ReflectionHelpers.setField(comm, "initialized", true);
		ReflectionHelpers.setField(comm, "connected", true);
		ReflectionHelpers.setField(comm, "socket", socket);
		ReflectionHelpers.setField(comm, "inputStream", new PushbackInputStream(new InputStream() {
			@Override
			public int read()
			{
				// The single-byte read reports end of stream; only the array read serves the PC's
				// parts.
				return -1;
			}

			@Override
			public int read(byte[] b, int off, int len)
			{
				String part = pc.poll();
				if (part == null)
					return -1;
				// A part longer than the buffer is split and its rest pushed back to the front, so
				// one read never spans two parts.
				len = Math.min(len, part.length());
				System.arraycopy(part.getBytes(), 0, b, off, len);
				if (len < part.length())
					pc.push(part.substring(len));
				return len;
			}
		}));
		return ProtocolManager.sendFieldSet(comm, messages);
	}

	@Test
	public void exchangesLengthsAndDataAcknowledgedBothWays()
	{
		ConnectInfo target = new ConnectInfo(comm);
		ProtocolMessage[] find = find(target);
		// Four acks for the phone's four parts.
		assertTrue(exchange(find, "YYYY", FIND_REPLY));

		// the phone sends its field sizes' length, the sizes, the data's length and the data
		String sizes = seen.get(1);
		int total = 0;
		// Sums the sizes after the leading dot, e.g. ".2.1." gives 3.
		for (String size : sizes.substring(1).split("\\."))
			total += Integer.parseInt(size);
		assertEquals("" + sizes.length(), seen.get(0));
		assertEquals("" + total, seen.get(2));
		assertEquals(total, seen.get(3).length());
		assertTrue(seen.get(3).startsWith("4" + RemoteButton.RemCtrl_Find_e.ordinal() + RemoteButton.RemCtrl_Find_e.ordinal()));
		// and acknowledges each of the reply's four parts
		assertEquals(Arrays.asList("Y", "Y", "Y", "Y"), seen.subList(4, seen.size()));

		assertEquals(ResponseStatus.Rsp_Status_OK, find[1].status);
		assertEquals(DeployMode.DeployMode_AtDevice_e, target.slot.info.deployMode);
		assertEquals(1234, target.slot.info.lastSeen);
		assertEquals("Model", target.slot.info.model);
		assertEquals("Agent", target.slot.info.firmware);
		assertEquals("htpc", target.slot.info.hostName);
		assertEquals("localhost", target.slot.info.ipAddress);
		assertEquals(-55, target.slot.state);
	}

	@Test
	public void failsOnAMissingAcknowledgementOrAMalformedReplyAndFreesTheLink()
	{
		// the PC refuses the first part: nothing more is sent
		assertFalse(exchange(find(null), "N"));
		// Only the first part was written before the N stopped the send.
		assertEquals(1, seen.size());
		// the PC takes all but the data, and replies all the same
		assertFalse(exchange(find(new ConnectInfo(comm)), "YYYN", FIND_REPLY));

		String[][] replies = {
			{}, // the PC hangs up
			{"x"}, // the sizes' length is no number
			{"-1"},
			{"9", ".1."}, // fewer sizes than announced
			{"5", ".1.1.", "-2"}, // the data's length is negative
			{"5", ".1.1.", "9", "12"}, // less data than announced
		};
		for (String[] reply : replies)
		{
			assertFalse(Arrays.toString(reply), exchange(find(new ConnectInfo(comm)), "YYYY", reply));
			// Every failed exchange must leave ProtocolManager.lock unlocked.
			assertFalse(ProtocolManager.lock.isLocked());
		}
	}

	@Test
	public void lengthsAndFieldsRejectMalformedInput()
	{
		ProtocolMessage flip = new ButtonFlip(new Session());
		// five fields: the four of the header and the flip type
		assertTrue(flip.parseLengths(".1.1.1.1.1."));
		assertEquals(Arrays.toString(new int[] {1, 1, 1, 1, 1}), Arrays.toString(flip.partLengths));
		// Six sizes are more than a ButtonFlip has fields, and a negative size is refused.
		assertFalse(flip.parseLengths(".1.1.1.1.1.1."));
		assertFalse(flip.parseLengths(".1.-1."));
		// fields longer than the data
		assertTrue(flip.parseLengths(".1.1.1.3.1."));
		// The sizes add up to 7 but the data has 5 bytes, so parsing fails.
		assertFalse(flip.parse("51010".getBytes(), false));
		// no sizes read
		assertFalse(new ButtonFlip(new Session()).parse("51010".getBytes(), false));
	}

	@Test
	public void fieldSizesCountTheBytesOfTextBeyondAscii()
	{
		FieldInfo movie = new FieldInfo(null);
		// The accented letters make chars and bytes differ; the sizes must add up to the bytes
		// writeTo produces, not to the string lengths.
		movie.name = "Amélie";
		movie.type = "1";
		movie.value = "Café Society";
		movie.unit = "0";
		for (ProtocolMessage message : new ProtocolMessage[] {new FandangoMessage(new Session(), movie), new Reply(new Session(), 7, "Señor")})
		{
			StringWriter sizes = new StringWriter();
			message.writeLengthsTo(sizes);
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			message.writeTo(data);
			int total = 0;
			for (String size : sizes.toString().substring(1).split("\\."))
				total += Integer.parseInt(size);
			assertEquals(data.size(), total);
		}
	}
}
