package ui;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

/**
 * The icon map is static but is filled only by the constructor, so an instance must be created
 * before getIcon is called.
 */
public final class Resources 
{
	// the icon resources path
	private static Hashtable iconPaths; 
	// help string and alert
	private static String helpText = 
	"Check mails: connect to your inbox\n"+
	"Settings: save your pop/smtp settings.\n";
	// command buttons
	public static Command backCommand = new Command("Back", Command.BACK, 0);
	public static Command stopCommand = new Command("Stop", Command.STOP, 0);
	private static Command selectCommand = new Command("Select", Command.OK, 0);
	// static alert boxes
	public static Alert helpAlert = new Alert("Help", helpText, null, AlertType.INFO);
	public static Alert settingsAlert = new Alert("Settings","Data saved",null, AlertType.INFO);
	public static Alert warningAlert = new Alert("Warning", "Your device doesn't support this feature!", null, AlertType.INFO);
	public static Alert openingAlert = new Alert("Opening mail","Please wait..",null,AlertType.INFO);
	/**
	 * Shared by every connect. MainForm adds the wait icon only while this form is empty, so icons
	 * do not pile up.
	 */
	public static Form connectingForm = new Form("Connecting..");
	
	/** Initializes all static application resources. */
	public Resources()
	{
		// load all named icons
		iconPaths = new Hashtable(11);
		// Keys are the names passed to getIcon, and the paths are absolute within the application
		// resources.
		iconPaths.put("inbox","/inbox.png");
        iconPaths.put("start","/mmc_logo2.png");
        iconPaths.put("mail","/mail.png");
        iconPaths.put("send","/mail_send.png");
        iconPaths.put("error","/error.png");
        iconPaths.put("wait","/mail_service.png");
        iconPaths.put("disconnected","/disconnected.png");
        iconPaths.put("attach","/attach.png");
        iconPaths.put("save","/file_pull.png");
        iconPaths.put("time","/clock.png"); 
        // 9000 ms keeps the help text up for 9 seconds.
        helpAlert.setTimeout( 9000);
	}

	/** Creates an instance of an icon from resource data specified by the argument.*/
	public static Image getIcon(String name)
    {
    	// delegate
    	try
    	{
    		// A read failure returns null instead of an image, so callers can receive a null icon.
    		return Image.createImage((String)iconPaths.get(name));
    	}
    	catch (IOException ioe){ return null; }
    }

	/** Creates an instance of an icon from an opened input stream.*/
	public static Image loadIcon(InputStream stream)
    {
    	// delegate
    	try
    	{
    		return Image.createImage(stream);
    	}
    	catch (IOException ioe) { return null; }
    }
}
