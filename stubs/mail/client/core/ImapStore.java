/*
 * Stand-in for the mail library's IMAP store (RFC 3501), written from the app's callers. It works
 * on INBOX; message sequence numbers are the indexes plus one, and a delete is expunged at once.
 */
package mail.client.core;

import java.io.IOException;
import java.util.Vector;

import b.a.a.b_2;

public final class ImapStore extends MailStore
{
	private int tag;
	// the last literal the server sent
	private String literal;

	public ImapStore(b_2 transport)
	{
		super(transport);
	}

	public void connect(String host, int port, boolean secure, String user, String password) throws IOException
	{
		transport.a(host, port, secure);
		String greeting = transport.readLine();
		if (!greeting.startsWith("* OK")) throw new ProtocolException(greeting);
		command("LOGIN " + quote(user) + " " + quote(password));
		messageCount();
	}

	public void disconnect() throws IOException
	{
		try
		{
			command("LOGOUT");
		}
		finally
		{
			transport.a();
		}
	}

	public int messageCount() throws IOException
	{
		Vector lines = command("SELECT INBOX");
		for (int i = 0; i < lines.size(); i++)
		{
			String line = (String) lines.elementAt(i);
			if (line.endsWith(" EXISTS")) return Integer.parseInt(line.substring(2, line.length() - 7));
		}
		throw new ProtocolException("No EXISTS in SELECT");
	}

	public String messageId(int i) throws IOException
	{
		return fetchItem(i, "UID");
	}

	public int messageSize(int i) throws IOException
	{
		return Integer.parseInt(fetchItem(i, "RFC822.SIZE"));
	}

	public Account loadHeader(int i) throws IOException
	{
		return fetchLiteral(i, "BODY.PEEK[HEADER]");
	}

	public Account fetchMessage(int i) throws IOException
	{
		return fetchLiteral(i, "BODY[]");
	}

	// The literal of a FETCH of mail i; an answer without one means there is no such mail.
	private Account fetchLiteral(int i, String item) throws IOException
	{
		literal = null;
		command("FETCH " + (i + 1) + " " + item);
		if (literal == null) throw new ProtocolException("No mail " + (i + 1));
		return new Account(Account.split(literal));
	}

	public void c(int i) throws IOException
	{
		command("STORE " + (i + 1) + " +FLAGS (\\Deleted)");
		command("EXPUNGE");
	}

	// The value that follows item in the FETCH answer for mail i.
	private String fetchItem(int i, String item) throws IOException
	{
		Vector lines = command("FETCH " + (i + 1) + " (" + item + ")");
		for (int j = 0; j < lines.size(); j++)
		{
			String line = (String) lines.elementAt(j);
			int at = line.indexOf(item + " ");
			if (line.indexOf(" FETCH ") > 0 && at > 0)
			{
				String value = line.substring(at + item.length() + 1);
				int end = 0;
				while (end < value.length() && value.charAt(end) != ' ' && value.charAt(end) != ')') end++;
				return value.substring(0, end);
			}
		}
		throw new ProtocolException("No " + item + " for mail " + (i + 1));
	}

	private static String quote(String text)
	{
		StringBuffer quoted = new StringBuffer("\"");
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (c == '"' || c == '\\') quoted.append('\\');
			quoted.append(c);
		}
		return quoted.append('"').toString();
	}

	// Sends a tagged command and returns its untagged answers; a literal is kept in literal.
	private Vector command(String command) throws IOException
	{
		String t = "A" + (++tag) + " ";
		transport.writeLine(t + command);
		Vector lines = new Vector();
		String line;
		while (!(line = transport.readLine()).startsWith(t))
		{
			if (line.endsWith("}") && line.lastIndexOf('{') > 0)
			{
				int size = Integer.parseInt(line.substring(line.lastIndexOf('{') + 1, line.length() - 1));
				literal = new String(transport.read(size), "ISO-8859-1");
			}
			lines.addElement(line);
		}
		if (!line.startsWith(t + "OK")) throw new ProtocolException(line.substring(t.length()));
		return lines;
	}
}
