/*
 * Fetches one mail by index from the session's store, parses it as MIME and shows it. A
 * single-part body is shown line by line, and the first http or https URL on a line becomes a link
 * item. For a multipart mail, text parts are shown inline, image, audio and video parts are listed
 * as attachments, and any other part leaves a note. When the fetch or the parse fails, message
 * stays null. Link and attachment commands come back to commandAction(Command, Item). The
 * remaining commands go to the midlet.
 */
package ui;

import mail.client.core.Account;
import mail.client.core.MimeBody;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;

import viewer.AttachmentOpener;
import mmc.StartMidlet;
import sync.MailFetcher;

public final class MessageForm extends Form implements ItemCommandListener 
{
	// commands
	public static Command backCommand = new Command("Back", Command.BACK, 0);
	public static Command replyCommand = new Command("Reply", Command.SCREEN, 1);
	public static Command deleteCommand = new Command("Delete", Command.SCREEN, 2);
	public static Command forwardCommand = new Command("Forward", Command.SCREEN, 3);
	private static Command openFileCommand = new Command("Open file", Command.SCREEN, 4);
	private ChoiceGroup attachmentGroup = new ChoiceGroup("Attachments:", ChoiceGroup.EXCLUSIVE);
	// data
	public int messageIndex;
	public Account message;
	private MimeBody parts;
	private StartMidlet midlet;
	private MailFetcher fetcher;
	private String errorNote = null;
	/**
	 * Maps each row of attachmentGroup to its part index, since other parts get no row. For parts
	 * text, image, pdf, audio, rows 0 and 1 map to parts 1 and 3.
	 */
	private Vector attachmentIndexes;
	private AttachmentOpener attachmentOpener;

	@SuppressWarnings("unchecked")
	public MessageForm(StartMidlet midlet, int msgIndex)
	{
		super("Message");
		this.midlet = midlet;
		this.messageIndex = msgIndex;
		this.fetcher= midlet.session;
		attachmentIndexes = new Vector();

		try
		{
			message = fetcher.store.fetchMessage(msgIndex);
		}
		catch (Exception e)
		{ 
			// With message null, the midlet opens no form for this mail.
			midlet.showError(e.getMessage());
			// message stays null, so the midlet opens no form for this mail.
			return;
		}
		
		append(new StringItem("Subject:", message.getHeader("subject", "No Subject")));
		append(new StringItem("From:", message.getHeader("from", "No Sender")));
		try
		{
			parts = new MimeBody(message);
		}
		catch (Exception e){ this.midlet.showError("Attachments are too big to be opened!"); message = null; return; }
		
		int partCount = parts.partCount();
		System.out.println("Parts:"+partCount);
		if (partCount == 0)
		{
			int lineCount = parts.lineCount();
			for (int j = 0; j < lineCount; j++)
			{
				String line = parts.getLine(j);
				int start = -1;
				int end = -1;
				if (((start = line.indexOf("http://")) != -1) || (start = line.indexOf("https://")) != -1)
				{
					// A URL with no space after it runs to the end of the line.
					if ((end = line.indexOf(" ", start)) == -1) end = line.length();
					append(line.substring(0, start));
					StringItem href = null;
					append(href = new StringItem(line.substring(start, end), ""));
					append(line.substring(end, line.length()));
					// Every link gets its own Command object, so commandAction treats any command
					// other than openFileCommand as a link.
					href.addCommand(new Command("Activate link", Command.ITEM, 5));
					href.setItemCommandListener(this);
				}
					else append(line);
			}
		}
		else
		{
			for (int partIndex = 0; partIndex < partCount; partIndex++)
			{
				MimeBody part = parts.getPart(partIndex);
				if  (part.contentType().equals("text/plain") || part.contentType().equals("text/html") || part.contentType().equals("text/richtext"))
				{
					int lineCount = part.lineCount();
					for (int j = 0; j < lineCount; j++) 
						append(part.getLine(j));
				}
					else if (part.contentType().startsWith("image") || part.contentType().startsWith("audio") || part.contentType().startsWith("video"))
				{
					attachmentGroup.append(part.fileName(), Resources.getIcon("attach"));
					attachmentIndexes.addElement(new Integer(partIndex));
				}
					else if (part.contentType().equals("application/pdf")) errorNote = "There is a PDF attachment, I can't open it";
					else if (part.contentType().equals("application/msword")) errorNote = "There is a WORD attachment, I can't open it";
					else if (part.contentType().equals("application/zip")) errorNote = "There is a ZIP attachment, I can't open it";
				    else errorNote = "There are some unknown attachments!";	
			}
		}
				
		if (attachmentGroup.size() > 0)
		{
			attachmentGroup.addCommand(openFileCommand);
			attachmentGroup.setItemCommandListener(this);
			append(attachmentGroup);
		}
		if (errorNote != null) append(errorNote); 
		
		addCommand(backCommand);
		addCommand(replyCommand);
		addCommand(deleteCommand);
		addCommand(forwardCommand);
		
		setCommandListener(midlet);
	}

	public final void commandAction(Command c, Item item)
	{
		// view attachment
		if (c == openFileCommand)
		{
			if (attachmentIndexes.size() == 0) 
				{ midlet.showError("No attachment found!"); return; }
			// The selected row is turned into its part index through attachmentIndexes.
			Integer selectedIndex = (Integer)attachmentIndexes.elementAt(
				((ChoiceGroup)item).getSelectedIndex());
			try
			{
				attachmentOpener = new AttachmentOpener(
					midlet, parts.getPart(selectedIndex.intValue()), this);
			}
			catch (OutOfMemoryError oome) { midlet.showError("Attachments are too large to be opened!"); return; }
			new Thread(attachmentOpener).start();
			return;
		}
		// activate link
		String link = ((StringItem)item).getLabel();
		System.out.println("Active link!");
		// audio and video links are played inside the application
		if (link.endsWith("wav") || link.endsWith("mpg") || link.endsWith("mpeg") || link.endsWith("mid") || link.endsWith("mp3"))
		{
			new Thread(new AttachmentOpener(link, midlet, false)).start();
			return;
		}
		// image links are shown inside the application
		if (link.endsWith("jpg") || link.endsWith("jpeg") || link.endsWith("gif") || link.endsWith("png"))
		{
			new Thread(new AttachmentOpener(link, midlet, true)).start();
			return;
		}
		// any other link is handed to the platform
		try
		{
			// platformRequest returns true when the midlet must exit before the request can be
			// served, so the app is then destroyed.
			if (midlet.platformRequest(link)) midlet.destroyApp(true);
		}
		catch (ConnectionNotFoundException cnfe)
		{
			midlet.display.setCurrent(Resources.warningAlert, midlet.getSettingsForm());
		}
	}
}
