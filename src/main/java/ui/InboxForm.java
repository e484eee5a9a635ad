/*
 * Builds the inbox screen from the headers that the midlet's current MailFetcher session loads,
 * newest first, one selectable row per mail. When loading fails, the constructor shows an error
 * alert that leads back to the home form and then throws, so no form is returned. Every command on
 * this form goes to the midlet, which must already hold a connected session before this form is
 * built.
 */
package ui;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import mmc.StartMidlet;
import sync.MailFetcher;

public final class InboxForm extends Form
{
	public ChoiceGroup messageList = new ChoiceGroup("Messages:", Choice.EXCLUSIVE);
	// vector of preloaded message headers
	private Vector headers;

	public static Command readCommand = new Command("Read", Command.SCREEN, 1);
	public static Command backCommand = new Command("Back", Command.EXIT, 2);
	public static Command composeCommand = new Command("Compose", Command.SCREEN, 3);
	public static Command refreshCommand = new Command("Refresh", Command.SCREEN, 4);
	private MailFetcher fetcher;
	
	public InboxForm(StartMidlet midlet)
	{
		super("Inbox");
		this.fetcher= midlet.session;
		
		// Any failure here is caught, including a missing session, because loadHeaders runs on the
		// session's store.
		try
		{ 
			headers = fetcher.loadHeaders(); 
		}
		catch (Exception exc)
		{
			String excMsg = exc.getMessage();
			midlet.display.setCurrent(new Alert("Error", excMsg,
				null, AlertType.INFO), midlet.getHomeForm());
			// No inbox is built without headers: the caller gets the error instead of a form.
			throw new RuntimeException(excMsg);
		}

		append(Resources.getIcon("inbox")); 
		
		// An empty inbox gets no Read command, since there is no row to select.
		if (headers.size() == 0)
		{
			append(new StringItem("Inbox empty!", ""));
			addCommand(backCommand);
			addCommand(composeCommand);
			addCommand(refreshCommand);
			setCommandListener(midlet);
			return;
		}

		// traverse folder
		for (int i = 0; i < headers.size(); i++)
			messageList.append((String)headers.elementAt(i), Resources.getIcon("mail"));
		
		append(messageList);

		addCommand(backCommand);
		addCommand(readCommand);
		addCommand(composeCommand);
		addCommand(refreshCommand);
		setCommandListener(midlet);
	}
}
