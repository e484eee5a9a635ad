/*
 * Stand-in for the mail library's mailbox access, written from the app's callers. A store talks to
 * one server over the transport it is given. Mail i counts from 0 over the mails now in the box.
 */
package mail.client.core;

import java.io.IOException;

import b.a.a.b_2;

public abstract class MailStore
{
	protected final b_2 transport;

	protected MailStore(b_2 transport)
	{
		this.transport = transport;
	}

	public abstract void connect(String host, int port, boolean secure, String user, String password) throws IOException;

	public abstract void disconnect() throws IOException;

	public abstract int messageCount() throws IOException;

	public abstract String messageId(int i) throws IOException;

	public abstract int messageSize(int i) throws IOException;

	/** The headers of mail i, with no body. */
	public abstract Account loadHeader(int i) throws IOException;

	/** The whole of mail i. */
	public abstract Account fetchMessage(int i) throws IOException;

	/** Deletes mail i on the server. */
	public abstract void c(int i) throws IOException;
}
