/*
 * Drives the app through its startup and home screens with the Phone helpers. It covers leaving
 * from the logo screen, the intro alert that leads to the home form, the help alert, saving
 * settings and reading them back, the error on an empty port, and leaving from home.
 */
package mmc;

import static org.junit.jupiter.api.Assertions.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.TextField;

import mailcheck.Settings;
import org.junit.jupiter.api.Test;
import ui.MainForm;
import ui.Resources;
import ui.SettingsForm;

class StartupTest {
  @Test
  void exitOnLogoScreenEndsMidlet() {
    Phone.start();
    Phone.press("Exit");
    assertTrue(Phone.destroyed());
  }

  @Test
  void okShowsIntroThenHomeWithFourItems() {
    Phone.start();
    Phone.press("Ok");
    assertNotNull(Phone.alert("Mobile Mail Checker").getImage());
    Phone.dismiss("Mobile Mail Checker");
    MainForm home = Phone.waitFor(MainForm.class);
    assertNotNull(((ImageItem) home.get(0)).getImage());
    // Items 1 to 4 are joined by single spaces, so both the labels and their order must match.
    assertEquals("Check mails Settings Check automatically Help",
        home.get(1).getLabel() + " " + home.get(2).getLabel() + " " + home.get(3).getLabel() + " " + home.get(4).getLabel());
  }

  @Test
  void helpShowsHelpAlert() {
    Phone.home();
    Phone.open("Help");
    assertSame(Resources.helpAlert, Phone.alert("Help"));
  }

  @Test
  void settingsSaveStoresValuesAndCancelReturnsHome() {
    Phone.home();
    Phone.open("Settings");
    SettingsForm form = Phone.waitFor(SettingsForm.class);
    // Field 2 opens with the current Settings.popHost.
    assertEquals(Settings.popHost, ((TextField) form.get(2)).getString());
    ((TextField) form.get(2)).setString("pop.example.org");
    ((TextField) form.get(3)).setString("995");
    Phone.press("Save");
    assertEquals("Data saved", Phone.dismiss("Settings").getString());
    Phone.waitFor(MainForm.class);
    // Blanking both values first means the asserts below can only pass if load reads back what
    // Save stored.
    Settings.popHost = "";
    Settings.port = 0;
    Settings.load();
    assertEquals("pop.example.org", Settings.popHost);
    assertEquals(995, Settings.port);

    Phone.open("Settings");
    Phone.waitFor(SettingsForm.class);
    Phone.press("Cancel");
    Phone.waitFor(MainForm.class);
  }

  @Test
  void saveWithNoPortShowsTheErrorOverSettings() {
    Phone.home();
    Phone.open("Settings");
    ((TextField) Phone.waitFor(SettingsForm.class).get(3)).setString("");
    Phone.press("Save");
    // An empty port cannot be parsed as a number, so the alert shows the exception's text and the
    // settings form stays up.
    assertTrue(Phone.dismiss("Error").getString().startsWith("java.lang.NumberFormatException"));
    Phone.waitFor(SettingsForm.class);
  }

  @Test
  void exitOnHomeFormEndsMidlet() {
    Phone.home();
    Phone.press("Exit");
    assertTrue(Phone.destroyed());
  }
}
