/*
 * Receive-side tests drive the MIDlet through Phone against a GreenMail server. The helpers
 * deliver plain mails and render the inbox list as "entry;" pairs and a form's string items as
 * "label+text|". Another helper opens a listed mail by selecting it, pressing Read and dismissing
 * the Opening mail alert. The tests cover checks over POP3, IMAP and SSL, errors shown over the
 * right screen, multipart rendering, the forty-entry list, delete, automatic checking, and
 * disconnecting on Settings and Exit.
 */
package mmc;

import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import java.lang.reflect.Field;
import java.util.TimerTask;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import mailcheck.Settings;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import ui.InboxForm;
import ui.MainForm;
import ui.MessageForm;
import ui.Resources;
import ui.SettingsForm;

class ReceiveTest {
  @RegisterExtension
  static GreenMailExtension server = Phone.mailServer();

  static void deliver(String from, String subject, String body) {
    // A blank line, CRLF CRLF, separates the headers from the body, as the mail format requires.
    Phone.deliver(server, "From: " + from + "\r\nTo: user@localhost\r\nSubject: " + subject + "\r\n\r\n" + body);
  }

  static String list(InboxForm inbox) {
    String names = "";
    // Each entry ends with ";", so two mails give "Second (bob@localhost);First part (Ann Lee);"
    // and an empty list gives "".
    for (int i = 0; i < inbox.messageList.size(); i++) names += inbox.messageList.getString(i) + ";";
    return names;
  }

  static String text(Form form) {
    String text = "";
    for (int i = 0; i < form.size(); i++) {
      Item item = form.get(i);
      // A missing label counts as "", so a body line appears as its text alone followed by "|".
      if (item instanceof StringItem)
        text += (item.getLabel() == null ? "" : item.getLabel()) + ((StringItem) item).getText() + "|";
    }
    return text;
  }

  static MessageForm read(InboxForm inbox, int choice) {
    // Selecting the entry first makes Read open that mail, and the Opening mail alert must be
    // dismissed before the message form appears.
    inbox.messageList.setSelectedIndex(choice, true);
    Phone.press("Read");
    Phone.dismiss("Opening mail");
    return Phone.waitFor(MessageForm.class);
  }

  @Test
  void checkMailsOverPop3ListsNewestFirstWithSenderNames() {
    // The subject is folded over two lines and the sender has a quoted display name, to check
    // unfolding and that the list shows the name.
    deliver("\"Ann Lee\" <ann@localhost>", "First\r\n part", "one");
    deliver("bob@localhost", "Second", "two");
    // Newest first: Second arrived last, so it leads, and a sender without a display name is
    // listed by address.
    assertEquals("Second (bob@localhost);First part (Ann Lee);", list(Phone.inbox()));
    assertEquals(1, Resources.connectingForm.size());
    assertTrue(Settings.loaded);
  }

  @Test
  void checkMailsOverImap() {
    deliver("Ann <ann@localhost>", "Over IMAP", "one");
    // Port 3143 is GreenMail's test IMAP port, chosen with useSsl true as Phone.settings notes.
    assertEquals("Over IMAP (Ann);", list(Phone.inbox(3143, true, false)));
  }

  @Test
  void checkMailsOverSsl() {
    deliver("Ann <ann@localhost>", "Over SSL", "one");
    // Port 3995 is the test POP3S port, chosen with keepCopy true.
    assertEquals("Over SSL (Ann);", list(Phone.inbox(3995, false, true)));
  }

  @Test
  void emptyInboxSaysSo() {
    assertTrue(text(Phone.inbox()).contains("Inbox empty!"));
  }

  @Test
  void wrongPasswordShowsErrorThenHome() {
    Phone.settings(3110, false, false);
    Settings.password = "wrong";
    Phone.home();
    // The phone is still busy when the user presses, so the connecting form shows after the failure.
    Display.getDisplay(Phone.midlet).callSerially(() -> Phone.sleep(200));
    Phone.open("Check mails");
    // Waits until the queued display work has run, so the Error alert is current before it is
    // dismissed.
    Phone.idle();
    Phone.dismiss("Error");
    Phone.waitFor(MainForm.class);
    // A failed login leaves Settings.loaded false.
    assertFalse(Settings.loaded);
  }

  @Test
  void refreshShowsNewMailAndBackReturnsHome() {
    deliver("ann@localhost", "Old", "one");
    InboxForm inbox = Phone.inbox();
    deliver("ann@localhost", "New", "two");
    Phone.press("Refresh");
    // Passing the old inbox makes waitFor succeed only once Refresh has shown a new InboxForm
    // instance.
    assertEquals("New (ann@localhost);Old (ann@localhost);", list(Phone.waitFor(InboxForm.class, inbox)));
    Phone.press("Back");
    Phone.waitFor(MainForm.class);
  }

  @Test
  void refreshWithTheServerDownShowsWhyOverSettings() {
    Phone.inbox();
    server.stop();
    Phone.press("Refresh");
    String why = Phone.dismiss("Error").getString();
    // The error must give a real reason, not a null message or NullPointerException text.
    assertFalse(why.contains("NullPointerException") || why.endsWith("null"), why);
    Phone.waitFor(SettingsForm.class);
  }

  @Test
  void settingsWhileConnectedDisconnectsFirst() {
    Phone.inbox();
    Phone.press("Back");
    Phone.open("Settings");
    // Opening Settings with a session open shows the Disconnecting alert first.
    Phone.dismiss("Disconnecting..");
    Phone.waitFor(SettingsForm.class);
    assertFalse(Settings.loaded);
  }

  @Test
  void readSinglePartShowsLinesAndLinks() {
    deliver("Ann <ann@localhost>", "Hi", "Hello there\r\nsee http://localhost/page now\r\n");
    MessageForm message = read(Phone.inbox(), 0);
    // The link becomes its own item between "see " and " now", so that body line splits into three
    // items.
    assertEquals("Subject:Hi|From:Ann <ann@localhost>|Hello there|see |http://localhost/page| now|", text(message));
    assertEquals("Hi", message.message.getHeader("subject", null));
  }

  @Test
  void readMultipartShowsTextListsMediaAndNotes() {
    String[][] cases = {{"application/pdf", "There is a PDF attachment, I can't open it"},
        {"application/msword", "There is a WORD attachment, I can't open it"},
        {"application/zip", "There is a ZIP attachment, I can't open it"},
        {"application/x-tar", "There are some unknown attachments!"}};
    // The four mails differ only in the type of the last part, which cases maps to the note
    // expected at the end of the message. In the text part, =C3=A9 is the UTF-8 for é and a
    // trailing "=" is a soft line break, so the text reads "Café is open".
    for (String[] c : cases)
      Phone.deliver(server, "From: ann@localhost\r\nSubject: Parts\r\nContent-Type: multipart/mixed; boundary=\"b1\"\r\n\r\n"
          + "--b1\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Transfer-Encoding: quoted-printable\r\n\r\n"
          + "Caf=C3=A9 is=\r\n open\r\n--b1\r\nContent-Type: image/png; name=\"a.png\"\r\nContent-Transfer-Encoding: base64\r\n\r\niVBORw0KGgo=\r\n"
          + "--b1\r\nContent-Type: audio/x-wav\r\nContent-Disposition: attachment; filename=\"s.wav\"\r\n\r\nRIFF\r\n"
          + "--b1\r\nContent-Type: " + c[0] + "\r\n\r\nxx\r\n--b1--\r\n");
    InboxForm inbox = Phone.inbox();
    for (int i = 0; i < cases.length; i++) {
      // The list is newest first, so case i sits at index cases.length-1-i. For example, the PDF
      // mail was delivered first and is at index 3.
      MessageForm message = read(inbox, cases.length - 1 - i);
      String text = text(message);
      assertTrue(text.contains("|Café is open|"), text);
      assertTrue(text.endsWith("|" + cases[i][1] + "|"), text);
      // The attachments list is the second-to-last item, above the note, and s.wav takes its name
      // from Content-Disposition.
      ChoiceGroup attachments = (ChoiceGroup) message.get(message.size() - 2);
      assertEquals("a.png s.wav", attachments.getString(0) + " " + attachments.getString(1));
      Phone.press("Back");
      Phone.waitFor(InboxForm.class);
    }
  }

  @Test
  void readOfAMailGoneFromTheServerShowsTheErrorOverTheInbox() throws Exception {
    deliver("ann@localhost", "Gone", "one");
    InboxForm inbox = Phone.inbox(3143, true, false);
    // Empties the server after the list is built, so Read runs against an inbox whose mail is no
    // longer there.
    server.purgeEmailFromAllMailboxes();
    Phone.press("Read");
    Phone.dismiss("Error");
    assertSame(inbox, Phone.waitFor(InboxForm.class));
  }

  @Test
  void readOpensTheChosenMailWhenMoreThanFortyAreInTheBox() {
    for (int i = 0; i < 45; i++) deliver("ann@localhost", "Mail " + i, "body " + i);
    InboxForm inbox = Phone.inbox();
    assertEquals(40, inbox.messageList.size());
    // The newest mail, Mail 44, is at index 0, so index 4 is Mail 40.
    assertEquals("Mail 40", read(inbox, 4).message.getHeader("Subject", null));
  }

  @Test
  void deleteRemovesTheMailAndRebuildsTheInbox() throws Exception {
    for (int i = 0; i < 3; i++) deliver("ann@localhost", "Mail " + i, "body " + i);
    InboxForm inbox = Phone.inbox();
    read(inbox, 1);
    Phone.press("Delete");
    InboxForm rebuilt = Phone.waitFor(InboxForm.class, inbox);
    // Mail 1, read at index 1, is gone, and Mail 2 and Mail 0 remain in newest-first order.
    assertEquals("Mail 2 (ann@localhost);Mail 0 (ann@localhost);", list(rebuilt));
    assertEquals("Mail 0", read(rebuilt, 1).message.getHeader("Subject", null));
    Phone.press("Back");
    Phone.waitFor(InboxForm.class);
    Phone.press("Back");
    Phone.press("Exit");
    // After Exit, the server holds two of the three mails.
    assertEquals(2, server.getReceivedMessages().length);
  }

  @Test
  void deleteRefusedByTheServerShowsTheErrorOverTheMail() throws Exception {
    deliver("ann@localhost", "Gone", "one");
    MessageForm message = read(Phone.inbox(), 0);
    server.purgeEmailFromAllMailboxes();
    Phone.press("Delete");
    // Checked right after idle, so the Error alert must already be current without any wait.
    assertEquals("Error", Phone.idle().getTitle());
    Phone.dismiss("Error");
    assertSame(message, Phone.waitFor(MessageForm.class));
  }

  @Test
  void checkAutomaticallyConnectsThenRefreshes() throws Exception {
    deliver("ann@localhost", "Old", "one");
    Phone.settings(3110, false, false);
    MainForm home = Phone.home();
    Phone.open("Check automatically");
    Phone.press("Ok");
    // Connecting for automatic checking shows the Success.. alert before the inbox.
    Phone.alert("Success..");
    InboxForm first = Phone.waitFor(InboxForm.class);
    assertEquals("Old (ann@localhost);", list(first));
    Object session = Phone.midlet.session;
    deliver("ann@localhost", "New", "two");
    // The fetch task is private to MainForm, so reflection reaches it to run one poll at once
    // instead of waiting for the timer.
    Field task = MainForm.class.getDeclaredField("fetchTask");
    task.setAccessible(true);
    ((TimerTask) task.get(home)).run(); // the timer's next run
    InboxForm second = Phone.waitFor(InboxForm.class, first);
    assertEquals("New (ann@localhost);Old (ann@localhost);", list(second));
    // The poll reuses the open session rather than connecting again.
    assertSame(session, Phone.midlet.session);
    Phone.press("Back");
    Phone.open("Check automatically");
    Phone.press("Ok");
    assertEquals("New (ann@localhost);Old (ann@localhost);", list(Phone.waitFor(InboxForm.class, second)));
    Phone.press("Back");
    Phone.open("Check automatically");
    // This time the test stops at the polling rate screen and leaves it with Exit.
    Phone.screen("Set polling rate");
    Phone.press("Exit");
    Phone.waitFor(MainForm.class);
  }

  @Test
  void exitWhileConnectedDisconnects() {
    Phone.inbox();
    Phone.press("Back");
    Phone.press("Exit");
    // Phone.destroyed detects the ended MIDlet by its missing MIDlet context, and Settings.loaded
    // must be false again.
    assertTrue(Phone.destroyed());
    assertFalse(Settings.loaded);
  }
}
