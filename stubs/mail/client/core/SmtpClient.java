/*
 * Stand-in for the mail library's SMTP client (RFC 5321, AUTH PLAIN of RFC 4954), written from the
 * app's callers. It sends a mail to every address in its To and Cc headers.
 */
package mail.client.core;

import java.io.IOException;
import java.util.Base64;

import b.a.a.b_2;

public final class SmtpClient
{
	private b_2 transport;
	private String localHost;
	private boolean verbose;

	public SmtpClient(b_2 transport, String localHost)
	{
		this.transport = transport;
		this.localHost = localHost;
	}

	/** Prints the dialogue with the server when set. */
	public void setVerbose(boolean verbose)
	{
		this.verbose = verbose;
	}

	/** Port 0 is the default SMTP port; a null user logs in with no AUTH. */
	public void connect(String host, int port, boolean secure, String user, String password) throws IOException
	{
		transport.a(host, port == 0 ? 25 : port, secure);
		reply("220");
		command("EHLO " + localHost, "250");
		if (user != null)
			command("AUTH PLAIN " + Base64.getEncoder().encodeToString(("\0" + user + "\0" + password).getBytes("UTF-8")), "235");
	}

	public void send(Account mail) throws IOException
	{
		command("MAIL FROM:<" + Account.address(mail.getHeader("From", "")) + ">", "250");
		recipients(mail.getHeader("To", ""));
		recipients(mail.getHeader("Cc", ""));
		command("DATA", "354");
		for (int i = 0; i < mail.headers.size(); i++) line((String) mail.headers.elementAt(i));
		line("");
		for (int i = 0; i < mail.lineCount(); i++)
			line(mail.getLine(i).startsWith(".") ? "." + mail.getLine(i) : mail.getLine(i));
		command(".", "250");
	}

	public void disconnect() throws IOException
	{
		try
		{
			command("QUIT", "221");
		}
		finally
		{
			transport.a();
		}
	}

	// One RCPT a comma-separated address.
	private void recipients(String list) throws IOException
	{
		for (int start = 0, end; start < list.length(); start = end + 1)
		{
			if ((end = list.indexOf(',', start)) < 0) end = list.length();
			String address = Account.address(list.substring(start, end));
			if (address.length() > 0) command("RCPT TO:<" + address + ">", "25");
		}
	}

	private void command(String text, String expected) throws IOException
	{
		line(text);
		reply(expected);
	}

	private void line(String text) throws IOException
	{
		if (verbose) System.out.println("C: " + text);
		transport.writeLine(text);
	}

	// Reads a reply, all its lines, and fails unless its code starts with expected.
	private void reply(String expected) throws IOException
	{
		String line;
		do
		{
			line = transport.readLine();
			if (verbose) System.out.println("S: " + line);
		}
		while (line.length() > 3 && line.charAt(3) == '-');
		if (!line.startsWith(expected)) throw new ProtocolException(line);
	}
}
