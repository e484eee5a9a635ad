package sync;

import mail.client.core.Account;
import mail.client.core.ImapStore;
import mail.client.core.MailStore;
import mail.client.core.Pop3Store;
import mail.client.core.ProtocolException;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

import mailcheck.Settings;
import mmc.SocketTransport;
import mmc.StartMidlet;

/**
 * Creates a new MailFetcher thread which establishes a connection to the
 * mail store when it is run.
 *
 * @param usePop3 use a POP3 server, do not use an IMAP server 
 * @param midlet a reference to the midlet
 */
public final class MailFetcher extends Thread
{
	private SocketTransport client;  
	private boolean usePop3;
	public MailStore store;
	private StartMidlet midlet;
	
	public MailFetcher(boolean usePop3, StartMidlet midlet)
	{
		this.usePop3 = usePop3; 
		client = new SocketTransport();
		this.midlet = midlet;
	}

	/** Called by application when we make connection */
	public final void run()
	{
		// The store is created when the thread runs, not in the constructor, and both store types
		// share the one transport made there.
		if (usePop3) store = new Pop3Store(client);
		else store = new ImapStore(client);
		try
	      {
	        store.connect(Settings.popHost,Settings.port, Settings.keepCopy, Settings.username, Settings.password);  
			// go to the inbox
			midlet.display.setCurrent(midlet.getInboxForm());
			// Set only after connect returns and the inbox is shown, so a failed connect
			// leaves the flag as it was.
			Settings.loaded = true;
	      }
	        catch (final Exception e)
	      { 
	        // MicroEmulator shows an alert at once but queues other screens, so the alert waits in
	        // the queue behind the connecting form, which would otherwise cover it when it fails fast.
	        midlet.display.callSerially(new Runnable() { public void run() {
	          midlet.display.setCurrent(new Alert("Error", e.getMessage(),
	              null, AlertType.INFO), midlet.getHomeForm()); 
	        } });
	      }
	}	
	
	/** 
	 * Disconnect from the mail store 
	 */
	public final void disconnect()
	{
		
		try
		{
			store.disconnect();
			System.out.println("Close connection");
			// Cleared only when the store disconnects without throwing.
			Settings.loaded = false;
		}
			catch (Exception e)
		{
			System.out.print(e.getMessage());
		}
	}

	/**
	 * Load max 40 headers from the mail store.
	 *
	 * @return the header strings of the loaded mails
	 */
	@SuppressWarnings("unchecked")
	public final Vector loadHeaders() throws ProtocolException, IOException
	{
		// read at most this many headers
		int limit = 40;
		// get header info from the store
		Vector arr = new Vector();
		int count = store.messageCount();
		int c = 0;
		Account headers;
		// Walks from the newest index down, so the result lists the most recent mail first. With
		// 55 messages it reads indices 54 down to 15, which is 40 headers. With 0 messages the
		// body never runs and an empty vector comes back.
		for (int i = (count - 1); i >= 0; )
		{
			if (c >= limit) break;
			String uid = store.messageId(i);
			int size = store.messageSize(i);
			System.out.println(" Message "+i+" has ID \""+uid+"\" and is "+size+" bytes.");
			headers = store.loadHeader(i);
			arr.addElement(headers.getHeader("Subject", "No subject") + 
			" ("+Account.decodeName(headers.getHeader("From", "No sender"))+")");
			i--; c++;
		}
		return arr;
	}
}
