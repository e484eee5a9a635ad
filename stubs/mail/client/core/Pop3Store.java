/*
 * Stand-in for the mail library's POP3 store (RFC 1939), written from the app's callers. Mail i is
 * the i-th that the last LIST reported; a deleted mail drops out of that list at once, and the
 * server removes it at QUIT.
 */
package mail.client.core;

import java.io.IOException;
import java.util.Vector;

import b.a.a.b_2;

public final class Pop3Store extends MailStore
{
	// "number size" lines of the last LIST
	private Vector list = new Vector();
	private String host, user, password;
	private int port;
	private boolean secure;

	public Pop3Store(b_2 transport)
	{
		super(transport);
	}

	public void connect(String host, int port, boolean secure, String user, String password) throws IOException
	{
		this.host = host;
		this.port = port;
		this.secure = secure;
		this.user = user;
		this.password = password;
		transport.a(host, port, secure);
		reply();
		command("USER " + user);
		command("PASS " + password);
	}

	public void disconnect() throws IOException
	{
		try
		{
			command("QUIT");
		}
		finally
		{
			transport.a();
		}
	}

	// A POP3 session sees the box as it was at login, so each count starts a new session: mail that
	// came since shows, and the deletes of the last session are done.
	public int messageCount() throws IOException
	{
		disconnect();
		connect(host, port, secure, user, password);
		command("LIST");
		list = lines();
		return list.size();
	}

	public String messageId(int i) throws IOException
	{
		return field(command("UIDL " + number(i)), 2);
	}

	public int messageSize(int i) throws IOException
	{
		return Integer.parseInt(field((String) list.elementAt(i), 1));
	}

	public Account loadHeader(int i) throws IOException
	{
		command("TOP " + number(i) + " 0");
		return new Account(lines());
	}

	public Account fetchMessage(int i) throws IOException
	{
		command("RETR " + number(i));
		return new Account(lines());
	}

	public void c(int i) throws IOException
	{
		command("DELE " + number(i));
		list.removeElementAt(i);
	}

	private String number(int i)
	{
		return field((String) list.elementAt(i), 0);
	}

	// The n-th word of a line.
	private static String field(String line, int n)
	{
		int start = 0;
		for (; n > 0; n--) start = line.indexOf(' ', start) + 1;
		int end = line.indexOf(' ', start);
		return end < 0 ? line.substring(start) : line.substring(start, end);
	}

	private String command(String line) throws IOException
	{
		transport.writeLine(line);
		return reply();
	}

	private String reply() throws IOException
	{
		String line = transport.readLine();
		if (!line.startsWith("+OK")) throw new ProtocolException(line);
		return line;
	}

	// The lines of a multi-line answer, up to the closing dot, with the dots unstuffed.
	private Vector lines() throws IOException
	{
		Vector lines = new Vector();
		for (String line; !(line = transport.readLine()).equals("."); )
			lines.addElement(line.startsWith(".") ? line.substring(1) : line);
		return lines;
	}
}
