/*
 * Opens a media item on a worker thread. The first constructor takes bytes, name and type from a
 * MIME part. The second takes only a link, and run() fetches its bytes and type over HTTP. run()
 * then shows the bytes as an image or starts a Player on them, and makes this opener the listener
 * of the new screen. commandAction closes the player on Stop and returns to the stored form, or to
 * the inbox when form is null.
 */
package viewer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import mail.client.core.MimeBody;
import mmc.StartMidlet;
import ui.MessageForm;
import ui.Resources;

/**
 * Shows a picture or plays a sound, from an attachment or from a link, on its own thread. Back and
 * Stop return to the message form, or to the inbox for a link.
 */
public final class AttachmentOpener implements Runnable, CommandListener
{
	private StartMidlet midlet;
	private MessageForm form;
	private String title;
	private String link;
	private String type;
	private byte[] data;
	/**
	 * True when the part's content type starts with "image", or as passed for a link, and it
	 * decides between picture and player in run().
	 */
	private boolean image;
	private Player player;

	public AttachmentOpener(StartMidlet midlet, MimeBody part, MessageForm form)
	{
		this.midlet = midlet;
		this.form = form;
		title = part.fileName();
		type = part.contentType();
		image = type.startsWith("image");
		// Decoding a large part may throw OutOfMemoryError, which the caller catches.
		data = part.data();
	}

	public AttachmentOpener(String link, StartMidlet midlet, boolean image)
	{
		this.midlet = midlet;
		this.link = link;
		this.image = image;
		title = link;
	}

	public final void run()
	{
		try
		{
			if (link != null)
			{
				HttpConnection connection = (HttpConnection) Connector.open(link);
				try
				{
					// For a link, the type comes from the HTTP Content-Type header and is what
					// createPlayer gets below.
					type = connection.getType();
					data = readAll(connection.openInputStream());
				}
				finally
				{
					// In finally, so the connection is closed even when reading the body fails.
					connection.close();
				}
			}
			Form screen = new Form(title);
			if (image)
			{
				screen.append(Resources.loadIcon(new ByteArrayInputStream(data)));
				screen.addCommand(Resources.backCommand);
			}
			else
			{
				player = Manager.createPlayer(new ByteArrayInputStream(data), type);
				player.start();
				screen.append("Playing..");
				screen.addCommand(Resources.stopCommand);
			}
			screen.setCommandListener(this);
			midlet.display.setCurrent(screen);
		}
		catch (Exception e)
		{
			// Any Exception from the fetch, the image decoding or the player ends on an error
			// screen, but Errors such as OutOfMemoryError are not caught here.
			midlet.showError(e.toString());
		}
	}

	public final void commandAction(Command c, Displayable d)
	{
		// The Stop command is only added after a player is created, so player is set here, and
		// Back on a picture skips the close.
		if (c == Resources.stopCommand) player.close();
		if (form != null) midlet.display.setCurrent(form);
		else midlet.display.setCurrent(midlet.getInboxForm());
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		// Copies 1024-byte chunks until read returns 0 or -1.
		for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
		in.close();
		return out.toByteArray();
	}
}
