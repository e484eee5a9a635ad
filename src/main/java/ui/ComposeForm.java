package ui;

import mail.client.core.Account;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import mailcheck.Settings;
import mmc.StartMidlet;
import sync.MailSender;

/**
 * Creates a new ComposeForm for writing mails (usualy for sending) or 
 * react on them (reply or forward). A dedicated MailSender thread will do 
 * the actual sending work.
 *
 * @param midlet a reference to the midlet
 */
public final class ComposeForm extends Form implements CommandListener 
{
	// The content
	private TextBox bodyBox = null;
	/**
	 * The hint is the field's real starting content and is sent as recipients unless the user
	 * replaces it.
	 */
	private TextField recipientsField = new TextField("Recipients:", "Use \",\" to separate recipients addresses", 128, TextField.ANY);
	private TextField subjectField = new TextField("Subject:", "", 128, TextField.ANY);
	private TextField ccField = new TextField("Cc:", "", 128, TextField.ANY);

	private Alert failAlert = new Alert("Send Message Failed!", "", null, AlertType.INFO);
	private Alert successAlert = new Alert("Success", "Mail sent successfully", null, AlertType.INFO);
	
	// Commands: back & send
	private static Command backCommand = new Command("Back", Command.BACK, 0);
	/**
	 * It has the same label as backCommand but is a different object. It returns from the body box
	 * to this form rather than to the inbox.
	 */
	private static Command cancelCommand = new Command("Back", Command.BACK, 1);
	private static Command sendCommand = new Command("Send", Command.SCREEN, 2);
	private static Command writeCommand = new Command("Write", Command.SCREEN, 2);
	
	public static String replyTitle = "Reply Mail";
	public static String forwardTitle = "Forward Mail";

	// The SMTP sender thread
	private MailSender sender;
	private StartMidlet midlet;
	private Account original;
	
	public ComposeForm(StartMidlet midlet)
	{
		super("Compose Mail");
		// store reference to midlet 
		this.midlet = midlet;
		sender = new MailSender(Settings.localHost, this);

		// set the fields
		append(recipientsField);
		append(ccField);
		append(subjectField);
	
		// add button
		addCommand(backCommand);
		addCommand(writeCommand);
		setCommandListener(this);
	}


	public ComposeForm(StartMidlet midlet, Account original, String title, boolean reply)
	{
		super(title);
		// store reference to midlet 
		this.midlet = midlet;
		sender = new MailSender(Settings.localHost, this);
		this.original = original;
	
		String subject;
		if (reply)
		{
			// The prefix is joined with no space, giving "RE:Hi".
			subject = "RE:"+original.getHeader("Subject", "No subject");
			recipientsField.setString(original.getHeader("From", null));
			// A reply caps recipients at the length of the original From, so the field cannot hold
			// a longer address list. A mail without From leaves the field's own cap.
			if (original.getHeader("From", null) != null)
				recipientsField.setMaxSize(original.getHeader("From", null).length());
		}
			else	
		{		 
			subject = "FWD:"+original.getHeader("Subject", "No subject");
		}

		subjectField.setString(subject);
		// Allows 10 extra characters: "FWD:Hello" (9) gets a limit of 19.
		subjectField.setMaxSize(subject.length()+10);

		// set the fields
		append(recipientsField);
		append(ccField);
		append(subjectField);

		// add button
		addCommand(backCommand);
		addCommand(writeCommand);
		setCommandListener(this);
	}


	public final void commandAction(Command c, Displayable d)
	{
		if (c == writeCommand)
		{
			// The body box is built once and reused, so typed text survives going Back and then
			// Write again.
			if (bodyBox == null)
			{
				String body = "";
				if (original != null)
				for (int j = 0; j < original.lineCount(); j++) 
				body = body+original.getLine(j)+"\n";
				// The body is capped at 1024 characters, including the quoted original, or at the
				// original's length when that is longer.
				bodyBox = new TextBox("Mail",body, Math.max(1024, body.length()), TextField.ANY);
				bodyBox.addCommand(sendCommand);
				bodyBox.addCommand(cancelCommand);
				bodyBox.setCommandListener(this);
				midlet.display.setCurrent(bodyBox);
			}
				else midlet.display.setCurrent(bodyBox);
			return;
		}

		// send/submit the mail to the SMTP sender thread
		if (c == sendCommand)
		{
			Account mail = new Account(Settings.email, recipientsField.getString(), subjectField.getString());
			// The Cc header is touched only when the user entered something.
			if (!ccField.getString().equals(""))
			{
				// add, replace or remove the Cc header line
				String cc = ccField.getString();
				int headerIndex;
				if ((headerIndex = mail.findHeader("Cc", 0)) == -1)
				{
					if (cc != null) mail.addHeaderLine("Cc: " + cc);
				}
					else if (cc != null) mail.setHeaderLine(headerIndex, "Cc: " + cc);
					else mail.removeHeaderLine(headerIndex);
			}
			mail.setBody(bodyBox.getString());
			// Start, then submit, then close, which returns once the mail is sent or has failed. A
			// Thread can be started only once, so a new sender is then ready for a retry.
			sender.start();
			sender.submit(mail);
			sender.close();
			sender = new MailSender(Settings.localHost, this);
			return;
		}

		// return to the inbox
		if (c == backCommand)
		{ 
			midlet.display.setCurrent(midlet.getInboxForm()); 
			return; 
		}
		
		// return to compose form
		if (c == cancelCommand) midlet.display.setCurrent(this);
	}

	/**
	 * Show the MessageAlert pop-up dialog with the error message of the caught exception.
	 *
	 * @param message message to show inside the MessageAlert
	 */
	public final void showError(String message)
	{
		// set message string
		failAlert.setString(message);
		failAlert.setImage(Resources.getIcon("error"));
		// get to it
		midlet.display.setCurrent(failAlert, this);
	}
	
	/**
	 * Show the MessageAlert pop-up dialog with the success message.
	 */
	public final void showSuccess()
	{
		successAlert.setImage(Resources.getIcon("send"));
		// Success moves to the inbox, while showError keeps the user on this compose form.
		midlet.display.setCurrent(successAlert, midlet.getInboxForm());
	}
}
