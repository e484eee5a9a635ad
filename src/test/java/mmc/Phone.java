package mmc;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs StartMidlet in MicroEmulator's headless host, in this JVM, and presses what its screens offer. */
public final class Phone {
  public static StartMidlet midlet;

  /** Starts the MIDlet and waits for its logo screen. */
  public static StartMidlet start() {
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

  public static boolean destroyed() {
    return MIDletBridge.getMIDletContext(midlet) == null;
  }

  public static Displayable current() {
    return Display.getDisplay(midlet).getCurrent();
  }

  /** Waits up to 10 s for a screen of that class, and returns it. */
  public static <T> T waitFor(Class<T> type) {
    for (int i = 0; i < 200; i++) {
      if (type.isInstance(current())) return type.cast(current());
      sleep(50);
    }
    throw new AssertionError("No " + type.getSimpleName() + " but " + current());
  }

  /** Waits for an alert with that title. */
  public static Alert alert(String title) {
    for (int i = 0; i < 200; i++) {
      if (current() instanceof Alert && title.equals(((Alert) current()).getTitle())) return (Alert) current();
      sleep(50);
    }
    throw new AssertionError("No alert " + title + " but " + current());
  }

  /** Waits for an alert with that title and dismisses it, as its one command does. */
  public static Alert dismiss(String title) {
    Alert alert = alert(title);
    press(alert, (Command) ((Vector) call(alert, Displayable.class, "getCommands")).elementAt(0));
    return alert;
  }

  /** Presses the command with that label on the current screen, as its listener gets it. */
  public static void press(String label) {
    Displayable screen = current();
    press(screen, find((Vector) call(screen, Displayable.class, "getCommands"), label));
  }

  private static void press(Displayable screen, Command command) {
    ((CommandListener) call(screen, Displayable.class, "getCommandListener")).commandAction(command, screen);
  }

  /** Presses the command with that label on an item. */
  public static void press(Item item, String label) {
    Command command = find((Vector) get(item, "commands"), label);
    ((ItemCommandListener) get(item, "commandListener")).commandAction(command, item);
  }

  private static Command find(Vector commands, String label) {
    for (Object c : commands) if (((Command) c).getLabel().equals(label)) return (Command) c;
    throw new AssertionError("No command " + label + " in " + commands);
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
