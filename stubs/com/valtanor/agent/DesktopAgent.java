package com.valtanor.agent;

import com.valtanor.bluetooth.DeployMode;
import com.valtanor.protocol.FlipType;
import com.valtanor.protocol.RemoteButton;
import com.valtanor.protocol.ResponseStatus;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the HTPC desktop agent, the program on the media-center PC that the phone talks to
 * over Bluetooth RFCOMM. It serves ProtocolManager's exchange from the PC's side (lengths, data and
 * the 'Y' acknowledgements both ways) and answers each request with status OK: Find gets the nine
 * device fields, AppImage a small picture, and every other button the flip type the agent is in,
 * which a Flip request sets.
 */
public final class DesktopAgent
{
	private static final byte ACK = 'Y';

	/** Each request served: the button's name, then the body fields. */
	public final List<String[]> requests = new CopyOnWriteArrayList<String[]>();
	public volatile FlipType flipType = FlipType.FlipTypes_MCE_e;
	/** A 2x2 PNG. */
	public byte[] picture = {-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 2, 0, 0, 0, 2,
			8, 2, 0, 0, 0, -3, -44, -102, 115, 0, 0, 0, 16, 73, 68, 65, 84, 120, -100, 99, 80, 72, 56, 0, 68, 12, 16,
			10, 0, 32, -114, 5, 1, -25, -39, -109, 123, 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};
	private final String hostName;
	private int sequence = 0;

	public DesktopAgent(String hostName)
	{
		this.hostName = hostName;
	}

	/**
	 * Serves one connection on a thread of its own until it ends.
	 *
	 * @param written what the phone writes (a ShadowBluetoothSocket's output stream sink)
	 * @param read what the phone reads (a ShadowBluetoothSocket's input stream feeder)
	 */
	public Thread serve(final InputStream written, final OutputStream read)
	{
		Thread thread = new Thread(new Runnable() {
			public void run()
			{
				try
				{
					while (true)
						answer(written, read);
				}
				catch (IOException e)
				{
					// the phone closed the connection
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	/**
	 * Reads one request and writes its reply; EOFException once the connection has ended.
	 */
	public void answer(InputStream in, OutputStream out) throws IOException
	{
		String lengths = readPart(in, out, Integer.parseInt(readPart(in, out, 0)));
		String size = readPart(in, out, 0);
		String data = readPart(in, out, Integer.parseInt(size));

		// the sizes count bytes
		byte[] bytes = data.getBytes("UTF-8");
		List<String> fields = new ArrayList<String>();
		int offset = 0;
		for (String length : lengths.split("\\.")) {
			if (length.isEmpty())
				continue;
			int end = Math.min(bytes.length, offset + Integer.parseInt(length));
			fields.add(new String(bytes, Math.min(offset, end), end - Math.min(offset, end), "UTF-8"));
			offset = end;
		}
		RemoteButton button = RemoteButton.values()[Integer.parseInt(fields.get(1))];
		List<String> body = fields.subList(2, fields.size());
		String[] request = new String[body.size() + 1];
		request[0] = button.name();
		for (int i = 0; i < body.size(); i++)
			request[i + 1] = body.get(i);
		requests.add(request);

		List<String> reply = new ArrayList<String>();
		switch (button) {
			case RemCtrl_Find_e:
				reply.add(Integer.toString(DeployMode.DeployMode_InRoom_e.ordinal()));
				reply.add("1");
				reply.add(Long.toString(System.currentTimeMillis()));
				reply.add("Media Center PC");
				reply.add("DesktopAgent 1.0");
				reply.add("0001");
				reply.add(hostName);
				reply.add("localhost");
				reply.add("1");
				break;
			case RemCtrl_Btn_AppImage_e:
				// the picture goes out bare: the phone takes the whole data as the image
				writePart(in, out, ("." + picture.length + ".").getBytes());
				writePart(in, out, picture);
				return;
			case RemCtrl_Btn_Flip_e:
				if (!body.isEmpty())
					flipType = FlipType.values()[Integer.parseInt(body.get(0))];
				reply.add(Integer.toString(flipType.ordinal()));
				break;
			case RemCtrl_Btn_Fandango_e:
				flipType = FlipType.FlipTypes_Fandango_e;
				reply.add(Integer.toString(flipType.ordinal()));
				break;
			default:
				reply.add(Integer.toString(flipType.ordinal()));
				break;
		}
		reply.add(0, Integer.toString(reply.size() + 4));
		reply.add(1, Integer.toString(button.ordinal()));
		reply.add(2, Integer.toString(ResponseStatus.Rsp_Status_OK.ordinal()));
		reply.add(3, Integer.toString(sequence++));

		StringBuilder replyLengths = new StringBuilder(".");
		StringBuilder replyData = new StringBuilder();
		for (String field : reply) {
			replyLengths.append(field.length()).append('.');
			replyData.append(field);
		}
		writePart(in, out, replyLengths.toString().getBytes());
		writePart(in, out, replyData.toString().getBytes());
	}

	/**
	 * Reads one transmission and acknowledges it: exactly length bytes, or with length 0 a number
	 * of up to nine digits.
	 */
	private static String readPart(InputStream in, OutputStream out, int length) throws IOException
	{
		byte[] buf = new byte[length > 0 ? length : 9];
		int total = 0;
		do {
			int n = in.read(buf, total, buf.length - total);
			if (n < 0)
				throw new EOFException();
			total += n;
		} while (length > 0 && total < length);
		out.write(ACK);
		out.flush();
		return new String(buf, 0, total, "UTF-8");
	}

	/**
	 * Writes its length and then the bytes, each waiting for the phone's acknowledgement.
	 */
	private static void writePart(InputStream in, OutputStream out, byte[] bytes) throws IOException
	{
		out.write(Integer.toString(bytes.length).getBytes());
		out.flush();
		if (in.read() != ACK)
			throw new IOException("no acknowledgement");
		out.write(bytes);
		out.flush();
		if (in.read() != ACK)
			throw new IOException("no acknowledgement");
	}
}
