/*
 * Stand-in for the mail library's protocol error: the server answered a command with an error.
 * Its message is the server's reply.
 */
package mail.client.core;

import java.io.IOException;

public class ProtocolException extends IOException
{
	public ProtocolException(String reply)
	{
		super(reply);
	}
}
