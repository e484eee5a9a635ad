/*
 * Builds the home screen: four hyperlink items share one Ok command, and commandAction(Command,
 * Item) tells them apart by their label text. Check mails starts a new MailFetcher thread behind a
 * waiting form, or reuses the open session when Settings.loaded is true. Settings closes any open
 * session first. The polling-rate form sends its commands to commandAction(Command, Displayable),
 * which replaces the polling timer. Commands on this form itself go to the midlet.
 */
package ui;

import java.util.Timer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;

import mailcheck.AutoCheckTask;
import mailcheck.Settings;
import mmc.StartMidlet;
import sync.MailFetcher;

public final class MainForm extends Form implements CommandListener, ItemCommandListener
{
	// PROPERTIES
	// main forms items
	private StringItem checkMailItem = new StringItem("Check mails", " open your inbox",Item.HYPERLINK);
	private StringItem settingsItem = new StringItem("Settings", " mail server settings",Item.HYPERLINK);
	private StringItem autoCheckItem = new StringItem("Check automatically", " set the polling timer",Item.HYPERLINK);
	private StringItem helpItem = new StringItem("Help", " can I help you?",Item.HYPERLINK);
	private StartMidlet midlet;
	// auto check fields
	private AutoCheckTask fetchTask;
	private Timer timer;
	private Form rateForm;
	private String[] rateOptions = {"5 minutes", "10 minutes", "20 minutes"};
	private ChoiceGroup rateChoice = new ChoiceGroup("Rate:", Choice.EXCLUSIVE, rateOptions, null);
	// commands
	public static Command exitCommand = new Command("Exit", Command.EXIT, 0);
	private static Command okCommand = new Command("Ok", Command.OK, 1);

	
	public MainForm(StartMidlet midlet)
	{
		super("Mobile Mail Checker");
		// get midlet reference
		this.midlet = midlet;
		checkMailItem.addCommand(okCommand);
		checkMailItem.setItemCommandListener(this);
		settingsItem.addCommand(okCommand);
		settingsItem.setItemCommandListener(this);
		autoCheckItem.addCommand(okCommand);
		autoCheckItem.setItemCommandListener(this);
		helpItem.addCommand(okCommand);
		helpItem.setItemCommandListener(this);
		// fill main form with content items
		append(Resources.getIcon("start"));
		append(checkMailItem);
		append(settingsItem);
		append(autoCheckItem);
		append(helpItem);
		addCommand(exitCommand);	
		setCommandListener(midlet);	
	}

	// COMMANDS
	public final void commandAction(Command c, Item i)
	{
		if (c == okCommand)
		{
			// The match is on the label string, so a label changed in a field above must be
			// changed here too.
			if (((StringItem)i).getLabel().equals("Check mails"))
			{
				if (Settings.loaded)
				{ 
					midlet.display.setCurrent(midlet.getInboxForm());
					return; 
				}
				// Passing false to MailFetcher selects an IMAP store, so useSsl means IMAP and
				// otherwise POP3 is used.
				if (Settings.useSsl) midlet.session = new MailFetcher(false, midlet);
				else midlet.session = new MailFetcher(true, midlet);
				// connectingForm is static and shared, so the icon is added only on the first use.
				if (Resources.connectingForm.size() == 0)
					Resources.connectingForm.append(Resources.getIcon("wait"));
				midlet.display.setCurrent(Resources.connectingForm);
				// The fetcher connects on its own thread, then shows either the inbox or an error
				// alert.
				midlet.session.start();
			}
				else if (((StringItem)i).getLabel().equals("Settings"))
			{ 
				// While connected, the session is closed first, which clears Settings.loaded.
				if (Settings.loaded)
				{
					midlet.session.disconnect();
					midlet.display.setCurrent(
						new Alert("Disconnecting..","Back to the settings panel",
						Resources.getIcon("disconnected"),AlertType.INFO),
						midlet.getSettingsForm());
					return;
				}
				midlet.display.setCurrent(midlet.getSettingsForm());
			}
				else if (((StringItem)i).getLabel().equals("Check automatically"))
			{
				// The rate form is built once and reused, so the choice made last time stays
				// selected.
				if (rateForm == null)
				{
					rateForm = new Form("Set polling rate");
					rateForm.append(rateChoice);
					rateForm.addCommand(okCommand);
					rateForm.addCommand(exitCommand);
					rateForm.setCommandListener(this);
				}
				midlet.display.setCurrent(rateForm);
			}
				else if (((StringItem)i).getLabel().equals("Help"))
			{
				midlet.display.setCurrent(Resources.helpAlert, this);	
			}
				else midlet.display.setCurrent(this);
		} // if okCommand
	} // commandAction
	
	public final void commandAction(Command c, Displayable d)
	{
		// Exit on the rate form also lands here and returns to this form.
		if (c == okCommand)
		{
			// Any earlier timer and task are cancelled, so only one polling schedule runs.
			if (fetchTask != null)
			{
				timer.cancel();
				fetchTask.cancel();
			}
			fetchTask = new AutoCheckTask(midlet);
			timer = new Timer();
			// Rows 0, 1 and 2 give periods of 300000, 600000 and 1200000 ms, which are 5, 10 and
			// 20 minutes. The first check runs after 1000 ms.
			if (rateChoice.getSelectedIndex() == 0)
				timer.schedule(fetchTask, 1000, 300000);
			else
				if (rateChoice.getSelectedIndex() == 1)
					timer.schedule(fetchTask, 1000, 600000);
				else timer.schedule(fetchTask, 1000, 1200000);
			// With no next screen given, the alert returns to the rate form.
			midlet.display.setCurrent(
				new Alert("Success..","Timer set",
				Resources.getIcon("time"),AlertType.INFO));
		}
			else midlet.display.setCurrent(this);
	}  
}
