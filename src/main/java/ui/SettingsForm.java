/*
 * Builds an editable form from the static Settings values and reads the edited values back through
 * getters. The field initializers copy Settings into the text fields when the form is created, so
 * a form built before Settings change keeps the older values. The constructor sets the three check
 * boxes, appends every item in display order and routes both commands to the midlet, which reads
 * the getters.
 */
package ui;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import mailcheck.Settings;
import mmc.StartMidlet;

/**
 * Shows the current Settings values in fields. Save and Cancel go to the midlet, which copies the
 * fields back into Settings on Save.
 */
public final class SettingsForm extends Form
{
	/**
	 * Static, so every form shares these two Command objects and a listener can tell them apart by
	 * reference.
	 */
	public static Command saveCommand = new Command("Save", Command.OK, 1);
	public static Command cancelCommand = new Command("Cancel", Command.BACK, 2);

	private TextField emailField = new TextField("E-mail:", Settings.email, 128, TextField.EMAILADDR);
	private TextField localHostField = new TextField("Local host:", Settings.localHost, 128, TextField.ANY);
	private TextField popHostField = new TextField("POP/IMAP host:", Settings.popHost, 128, TextField.ANY);
	/**
	 * The port is shown as its decimal text, and the field takes at most five digits.
	 */
	private TextField portField = new TextField("Port:", String.valueOf(Settings.port), 5, TextField.NUMERIC);
	private TextField usernameField = new TextField("Username:", Settings.username, 128, TextField.ANY);
	private TextField passwordField = new TextField("Password:", Settings.password, 128, TextField.PASSWORD);
	private TextField smtpHostField = new TextField("SMTP host:", Settings.smtpHost, 128, TextField.ANY);
	// the choices follow the Settings fields they set
	private ChoiceGroup optionsChoice = new ChoiceGroup("Options:", Choice.MULTIPLE,
		new String[] {"Delete after read", "Use SSL", "Keep copy"}, null);

	public SettingsForm(StartMidlet midlet)
	{
		super("Settings");
		// Indexes 0 to 2 follow the order of the labels given to optionsChoice, and the getters
		// below read the same indexes.
		optionsChoice.setSelectedIndex(0, Settings.deleteAfterRead);
		optionsChoice.setSelectedIndex(1, Settings.useSsl);
		optionsChoice.setSelectedIndex(2, Settings.keepCopy);
		append(emailField);
		append(localHostField);
		append(popHostField);
		append(portField);
		append(usernameField);
		append(passwordField);
		append(smtpHostField);
		append(optionsChoice);
		addCommand(saveCommand);
		addCommand(cancelCommand);
		// The midlet receives Save and Cancel, and the form handles no command itself.
		setCommandListener(midlet);
	}

	public final String getEmail() { return emailField.getString(); }

	public final String getLocalHost() { return localHostField.getString(); }

	public final String getPopHost() { return popHostField.getString(); }

	public final String getUsername() { return usernameField.getString(); }

	public final String getPassword() { return passwordField.getString(); }

	public final String getSmtpHost() { return smtpHostField.getString(); }

	/**
	 * Throws NumberFormatException when the field is empty, since parseInt rejects an empty
	 * string.
	 */
	public final int getPort() { return Integer.parseInt(portField.getString()); }

	public final boolean isDeleteAfterRead() { return optionsChoice.isSelected(0); }

	public final boolean isUseSsl() { return optionsChoice.isSelected(1); }

	public final boolean isKeepCopy() { return optionsChoice.isSelected(2); }
}
