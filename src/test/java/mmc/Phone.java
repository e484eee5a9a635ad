package mmc;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;

import mailcheck.Settings;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs StartMidlet in MicroEmulator's headless host, in this JVM, and presses what its screens offer. */
public final class Phone {
  public static StartMidlet midlet;

  /** Starts the MIDlet and waits for its logo screen. */
  public static StartMidlet start() {
    Settings.loaded = false; // as in a new VM
    Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "mmc.StartMidlet"});
    midlet = (StartMidlet) MIDletBridge.getCurrentMIDlet();
    waitFor(LogoCanvas.class);
    return midlet;
  }

  /** Starts the MIDlet, presses Ok and dismisses the intro: the home form. */
  public static ui.MainForm home() {
    start();
    press("Ok");
    dismiss("Mobile Mail Checker");
    return waitFor(ui.MainForm.class);
  }

  /** Presses Ok on the home form's item with that label. */
  public static void open(String label) {
    Form home = waitFor(ui.MainForm.class);
    for (int i = 0; i < home.size(); i++)
      if (label.equals(home.get(i).getLabel())) press(home.get(i), "Ok");
  }

  /** GreenMail on localhost: SMTP on 25, the port the app sends to, the rest on the test ports. */
  public static GreenMailExtension mailServer() {
    return new GreenMailExtension(new ServerSetup[] {new ServerSetup(25, "127.0.0.1", "smtp"),
        ServerSetupTest.POP3, ServerSetupTest.IMAP, ServerSetupTest.POP3S})
        .withConfiguration(GreenMailConfiguration.aConfig().withUser("user@localhost", "user", "secret"));
  }

  /** Puts a mail in the box of user@localhost. */
  public static void deliver(GreenMailExtension server, String mail) {
    server.getUserManager().getUser("user").deliver(GreenMailUtil.newMimeMessage(mail));
  }

  /** Settings for the local server; useSsl picks IMAP, keepCopy SSL, as the app reads them. */
  public static void settings(int port, boolean useSsl, boolean keepCopy) {
    Settings.popHost = Settings.smtpHost = "127.0.0.1";
    Settings.port = port;
    Settings.username = "user";
    Settings.password = "secret";
    Settings.email = "user@localhost";
    Settings.useSsl = useSsl;
    Settings.keepCopy = keepCopy;
  }

  /** Checks mails over POP3 and returns the inbox. */
  public static ui.InboxForm inbox() {
    return inbox(3110, false, false);
  }

  public static ui.InboxForm inbox(int port, boolean useSsl, boolean keepCopy) {
    settings(port, useSsl, keepCopy);
    home();
    open("Check mails");
    return waitFor(ui.InboxForm.class);
  }

  public static boolean destroyed() {
    return MIDletBridge.getMIDletContext(midlet) == null;
  }

  public static Displayable current() {
    return Display.getDisplay(midlet).getCurrent();
  }

  /** Waits until the display has shown every screen set before, and returns the current one. */
  public static Displayable idle() {
    CountDownLatch shown = new CountDownLatch(1);
    Display.getDisplay(midlet).callSerially(shown::countDown);
    try {
      shown.await();
    } catch (InterruptedException e) {
      throw new AssertionError(e);
    }
    return current();
  }

  /** Waits up to 10 s for a screen of that class, and returns it. */
  public static <T> T waitFor(Class<T> type) {
    return waitFor(type, null);
  }

  /** Waits for a screen of that class other than old. */
  public static <T> T waitFor(Class<T> type, Object old) {
    for (int i = 0; i < 200; i++) {
      if (type.isInstance(current()) && current() != old) return type.cast(current());
      sleep(50);
    }
    throw new AssertionError("No " + type.getSimpleName() + " but " + current());
  }

  /** Waits for a screen with that title. */
  public static Displayable screen(String title) {
    for (int i = 0; i < 200; i++) {
      if (title.equals(current().getTitle())) return current();
      sleep(50);
    }
    throw new AssertionError("No " + title + " but " + current().getTitle());
  }

  public static Alert alert(String title) {
    return (Alert) screen(title);
  }

  /** Waits for an alert with that title and dismisses it, as its one command does. */
  public static Alert dismiss(String title) {
    Alert alert = alert(title);
    press(alert, (Command) ((Vector) call(alert, Displayable.class, "getCommands")).elementAt(0));
    return alert;
  }

  /** Waits for a screen with a command of that label, and presses it as its listener gets it. */
  public static void press(String label) {
    for (int i = 0; i < 200; i++) {
      Displayable screen = current();
      Command command = find((Vector) call(screen, Displayable.class, "getCommands"), label);
      if (command != null) {
        press(screen, command);
        return;
      }
      sleep(50);
    }
    throw new AssertionError("No command " + label + " on " + current());
  }

  private static void press(Displayable screen, Command command) {
    ((CommandListener) call(screen, Displayable.class, "getCommandListener")).commandAction(command, screen);
  }

  /** Presses the command with that label on an item. */
  public static void press(Item item, String label) {
    Command command = find((Vector) get(item, "commands"), label);
    if (command == null) throw new AssertionError("No command " + label + " on " + item);
    ((ItemCommandListener) get(item, "commandListener")).commandAction(command, item);
  }

  private static Command find(Vector commands, String label) {
    for (Object c : commands) if (((Command) c).getLabel().equals(label)) return (Command) c;
    return null;
  }

  private static Object call(Object target, Class<?> type, String name) {
    try {
      Method method = type.getDeclaredMethod(name);
      method.setAccessible(true);
      return method.invoke(target);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  private static Object get(Item item, String name) {
    try {
      Field field = Item.class.getDeclaredField(name);
      field.setAccessible(true);
      return field.get(item);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  public static void sleep(long ms) {
    try {
      Thread.sleep(ms);
    } catch (InterruptedException e) {
      throw new AssertionError(e);
    }
  }
}
