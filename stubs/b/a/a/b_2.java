/*
 * Stand-in for the transport base class of the mail library that the app was built against, which
 * is not to be had. Written from its callers: mmc.SocketTransport supplies the connection and the
 * byte I/O, and this class adds the line reading and writing that the mail stores use.
 */
package b.a.a;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public abstract class b_2
{
	/** Opens a connection to host:port, over SSL when secure is set. */
	public abstract void a(String host, int port, boolean secure) throws IOException;

	/** Closes the connection. */
	public abstract void a() throws IOException;

	/** Tells whether a connection is open. */
	public abstract boolean b();

	/** Reads at most len bytes; returns the count, or -1 at the end of the stream. */
	protected abstract int b(byte[] data, int off, int len) throws IOException;

	/** Writes len bytes. */
	protected abstract void a(byte[] data, int off, int len) throws IOException;

	/** Reads exactly count bytes. */
	public final byte[] read(int count) throws IOException
	{
		byte[] data = new byte[count];
		for (int n = 0; n < count; )
		{
			int got = b(data, n, count - n);
			if (got < 0) throw new IOException("Connection closed");
			n += got;
		}
		return data;
	}

	/** Reads one line as ISO-8859-1, without its line end. */
	public final String readLine() throws IOException
	{
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		byte[] one = new byte[1];
		while (read1(one) != '\n') line.write(one[0]);
		String text = new String(line.toByteArray(), "ISO-8859-1");
		return text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
	}

	private int read1(byte[] one) throws IOException
	{
		if (b(one, 0, 1) < 0) throw new IOException("Connection closed");
		return one[0];
	}

	/** Writes one line as ISO-8859-1, ended by CR LF. */
	public final void writeLine(String line) throws IOException
	{
		byte[] data = (line + "\r\n").getBytes("ISO-8859-1");
		a(data, 0, data.length);
	}
}
