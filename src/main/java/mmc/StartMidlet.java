/*
 * Runs the mail client. Settings are loaded at construction, the logo canvas is shown on start,
 * and every command from the canvas and the forms is routed through commandAction. The home form
 * is built once; the inbox is rebuilt whenever Settings.refreshNeeded is set; the settings and
 * compose forms are new on each use. The session field is shared with other classes such as
 * AutoCheckTask, which creates the fetcher when none exists.
 */
package mmc;

import mail.client.core.ProtocolException;

import mailcheck.Settings;

import media.PlayMusic;

import sync.MailFetcher;

import ui.ComposeForm;
import ui.InboxForm;
import ui.MainForm;
import ui.MessageForm;
import ui.Resources;
import ui.SettingsForm;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class StartMidlet extends MIDlet implements CommandListener {

  public Display display;

  private LogoCanvas logoCanvas = new LogoCanvas();
  private Command exitCommand, okCommand;
  private MainForm homeForm;
  private SettingsForm settingsForm;
  private InboxForm inboxForm;
  private ComposeForm composeForm;
  private MessageForm messageForm;
  /**
   * Stays null until a fetcher is created, which is why each disconnect is guarded.
   */
  public MailFetcher session;

  public StartMidlet() {
    // Loading in the constructor means stored values and the shared Resources are ready before
    // startApp builds any screen.
    Settings.load();
  }

  public void commandAction(Command command, Displayable displayable) {
    try {
      // Exit can come from the home form's static command or from the logo canvas's own command.
      if (command == MainForm.exitCommand || command == exitCommand) {
        if (this.session != null)
          session.disconnect();
        notifyDestroyed();
      } else if (command == okCommand) {
        // StartupTask runs on its own thread, so commandAction returns without waiting for it.
        new Thread(new StartupTask(this)).start();
        if (this.display == null) {
          this.display = Display.getDisplay(this);
        }
        // The intro alert is shown first; when it is dismissed, the display moves to the home
        // form.
        this.display.setCurrent(StartMidlet.createIntroAlert(),
            this.getHomeForm());
      } else if (command == SettingsForm.cancelCommand) {
        this.display.setCurrent(this.getHomeForm());
      } else if (command == SettingsForm.saveCommand) {
        // save writes the static fields, so every value is copied from the form first.
        Settings.email = settingsForm.getEmail();
        Settings.localHost = settingsForm.getLocalHost();
        Settings.popHost = settingsForm.getPopHost();
        Settings.username = this.settingsForm.getUsername();
        Settings.password = this.settingsForm.getPassword();
        Settings.smtpHost = this.settingsForm.getSmtpHost();
        Settings.deleteAfterRead = this.settingsForm.isDeleteAfterRead();
        Settings.useSsl = this.settingsForm.isUseSsl();
        Settings.keepCopy = this.settingsForm.isKeepCopy();
        Settings.port = this.settingsForm.getPort();
        try {
          Settings.save();
        } catch (Exception ex) {
          ex.printStackTrace();
          this.display.setCurrent(new Alert("Error", ex.getMessage(), null, AlertType.INFO),
              this.getSettingsForm());
          return;
        }
        // The alert is shared, so its icon is loaded only once and kept for later saves.
        if (Resources.settingsAlert.getImage() == null) {
          Resources.settingsAlert.setImage(Resources.getIcon("save"));
        }
        this.display.setCurrent(Resources.settingsAlert, this.getHomeForm());
      } else if (command == InboxForm.backCommand) {
        this.display.setCurrent(this.getHomeForm());
      } else if (command == InboxForm.composeCommand) {
        this.display.setCurrent(this.composeForm = new ComposeForm(this));
      } else if (command == InboxForm.refreshCommand) {
        Settings.refreshNeeded = true;
        this.display.setCurrent(this.getInboxForm());
      } else if (command == InboxForm.readCommand) {
        try {
          if (Resources.openingAlert.getImage() == null) {
            Resources.openingAlert.setImage(Resources.getIcon("wait"));
          }
          // List position and store index run in opposite directions: with 10 messages, selected
          // item 0 maps to index 9 and item 9 maps to index 0.
          this.messageForm = new MessageForm(this, this.session.store.messageCount() - 1
              - this.inboxForm.messageList.getSelectedIndex());
          // A mail that could not be loaded has shown its error over the inbox instead.
          if (this.messageForm.message != null)
            this.display.setCurrent(Resources.openingAlert, this.messageForm);
        } catch (OutOfMemoryError tooLarge) {
          // OutOfMemoryError is not an Exception, so the outer catch would miss it; it is handled
          // here instead.
          showError("Attachments are too large to be opened!");
        }
      } else if (command == MessageForm.backCommand) {
        this.display.setCurrent(this.getInboxForm());
      } else if (command == MessageForm.deleteCommand) {
        try {
          // The message is deleted through the store by the index the message form was opened
          // with.
          session.store.c(messageForm.messageIndex);
        } catch (ProtocolException pe) {
          String msg = pe.getMessage();
          // When a message form exists, the error is shown over it, so the user stays on that
          // message.
          if (this.messageForm != null) {
            this.display.setCurrent(new Alert("Error", msg, null,
                AlertType.INFO), this.messageForm);
          } else {
            this.showError(msg);
          }
          return;
        } catch (IOException ioe) {
          this.showError(ioe.getMessage());
          return;
        }
        // After a delete, the inbox is flagged for rebuild and shown again.
        Settings.refreshNeeded = true;
        this.display.setCurrent(this.getInboxForm());
      } else if (command == MessageForm.forwardCommand) {
        // The last argument tells ComposeForm the mode: false here for forward, true below for
        // reply.
        this.display.setCurrent(this.composeForm = new ComposeForm(this, this.messageForm.message,
            ComposeForm.forwardTitle, false));
      } else if (command == MessageForm.replyCommand) {
        this.display.setCurrent(this.composeForm = new ComposeForm(this, this.messageForm.message,
            ComposeForm.replyTitle, true));
      }
    } catch (Exception ex) {
      // The fallback for any command failure: disconnect any session, show the exception class and
      // message, then open a fresh settings form.
      if (this.session != null)
        this.session.disconnect();
      // The text combines the exception's class name and message, so a failure with a null message
      // still shows its type.
      Alert error = new Alert("Error");
      error.setString(ex.getClass().getName() + ": " + ex.getMessage());
      ex.printStackTrace();
      this.display.setCurrent(error, this.getSettingsForm());
    }
  }

  protected void startApp() {
    // Ok and Exit are attached only to the logo canvas; commandAction matches commands by identity
    // against these fields.
    okCommand = new Command("Ok", Command.OK, 1);
    exitCommand = new Command("Exit", Command.EXIT, 1);
    logoCanvas.addCommand(okCommand);
    logoCanvas.addCommand(exitCommand);
    logoCanvas.setCommandListener(this);
    if (this.display == null) {
      this.display = Display.getDisplay(this);
    }
    this.display.setCurrent(logoCanvas);
  }

  public void destroyApp(boolean unconditional) {
    try {
      // A null session throws here and is absorbed by the catch, like any disconnect failure.
      this.session.disconnect();
    } catch (Exception ioe) {
    }
  }

  protected void pauseApp() {
  }

  private static Alert createIntroAlert() {
    Image logo;
    try {
      // A missing logo resource only leaves the intro alert without an image.
      logo = Image.createImage("/mmc_logo.png");
    } catch (IOException ioe) {
      logo = null;
    }
    Alert alert = new Alert("Mobile Mail Checker",
        " Created by Paolo Verdi", logo, AlertType.INFO);
    try {
      // The intro sound starts while the alert is being built; if playback fails, the message is
      // printed and the alert is still returned.
      PlayMusic.play("/intro.mp3", "audio/mpeg");
    } catch (Exception ex) {
      System.out.print(ex.getMessage());
    }
    return alert;
  }

  public final Form getSettingsForm() {
    // A new form is built on every call, and the field keeps the latest one so that saveCommand
    // reads the form the user edited.
    this.settingsForm = new SettingsForm(this);
    return this.settingsForm;
  }

  public final Form getHomeForm() {
    if (this.homeForm == null) {
      this.homeForm = new MainForm(this);
    }
    return this.homeForm;
  }

  public final Form getInboxForm() {
    if (this.inboxForm == null || Settings.refreshNeeded) {
      this.inboxForm = new InboxForm(this);
      // The flag is cleared once it has been used, so later calls return the same inbox until
      // something sets it again.
      Settings.refreshNeeded = false;
    }
    return this.inboxForm;
  }

  public final void showError(String msg) {
    // Errors appear over the inbox, which is built first if it does not exist yet.
    this.display.setCurrent(new Alert("Error", msg, null, AlertType.INFO),
        this.getInboxForm());
  }
}
