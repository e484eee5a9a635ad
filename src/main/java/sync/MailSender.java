package sync;

import mail.client.core.Account;
import mail.client.core.SmtpClient;

import mailcheck.Settings;
import mmc.SocketTransport;
import ui.ComposeForm;

/**
 * Creates a new MailSender thread.
 *
 * @param localHost the local host name handed to the SMTP client
 * @param callback The form which can handle the sending result
 */
public final class MailSender extends Thread
{
	private SocketTransport client;
	private SmtpClient session;
	private Account pending = null;
	private String localHost;
	private boolean done;
	private ComposeForm callback;

	public MailSender(String localHost, ComposeForm callback)
	{
		this.localHost = localHost;
		this.callback = callback;
		client = new SocketTransport();
	}
	
	/** Overidden method from Thread class. It holds the monitor except while it waits. */
	public final synchronized void run()
	{
		connect();
		
		done = false;
		// Runs until one mail has been sent. A send error returns at once, leaving done false.
		while (!done)
		{
			if (pending == null)
			{
				 try { wait(1000); }
				 catch (InterruptedException e)
				 { 
					System.out.println("[INTERRUPTED EXCEPTION]"); 
				 }
			}
				else
			{
				try { session.send(pending); }
				catch(Exception e)
				{
					System.out.print(e.getMessage());
					callback.showError(e.getMessage());
					return;
				}
				pending = null;
				callback.showSuccess();
				done = true;
			}
		}
	}

	/** Creates a connection with the given parameters (if smtp auth. then login too) */
	private synchronized void connect()
	{
		session = new SmtpClient(client, localHost);
		session.setVerbose(true);
		try
		{
			// With deleteAfterRead set, this connects on port 25 with the account credentials.
			// Otherwise it passes port 0 and no credentials.
			if (Settings.deleteAfterRead)
				session.connect(Settings.smtpHost,25, Settings.keepCopy, Settings.username, Settings.password);				
			else session.connect(Settings.smtpHost,0,false,null,null);
		}
		catch(Exception e)
		{
			System.out.print(e.getMessage());
			callback.showError(e.getMessage());
		}		
	}
	
	/** Closes the connection gently. */
	public final synchronized void close()
	{
		try
		{ 
			// The pending mail is sent first; the thread's end wakes this wait too.
			while (pending != null && isAlive()) wait(1000);
			session.disconnect(); 
		}
		catch(Exception e)
		{
			System.out.print(e.getMessage());
		}
		done = true;
		// Wakes a waiting run loop so it sees done.
		notify();
	}
	
	/** Adds the message to the pending mails. */
	public final synchronized void submit(Account mail) 
	{ 
		// Only one mail is held, so a second submit before sending replaces the first.
		pending = mail; 
		notify();
	}
}
