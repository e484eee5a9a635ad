/*
 * Send-side tests drive compose, reply and forward through Phone, then check what GreenMail
 * receives on port 25 or what a scripted SMTP peer replies. The compose helper fills To, Cc and
 * Subject, leaving prefilled text in place for null values. The write helper opens the body box
 * and appends text, so tests can edit in steps. A failed send must show its reason over the same
 * ComposeForm, which keeps its contents for a retry.
 */
package mmc;

import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import com.icegreen.greenmail.util.GreenMailUtil;
import jakarta.mail.internet.MimeMessage;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import ui.ComposeForm;
import ui.InboxForm;
import ui.MessageForm;

class SendTest {
  @RegisterExtension
  static GreenMailExtension server = Phone.mailServer();

  static ComposeForm compose(String to, String cc, String subject) {
    ComposeForm form = Phone.waitFor(ComposeForm.class);
    // Items 0 to 2 are To, Cc and Subject. A null argument keeps the text that a reply or forward
    // placed there, while Cc is always set.
    if (to != null) ((TextField) form.get(0)).setString(to);
    ((TextField) form.get(1)).setString(cc);
    if (subject != null) ((TextField) form.get(2)).setString(subject);
    return form;
  }

  static TextBox write(String text) {
    Phone.press("Write");
    TextBox body = Phone.waitFor(TextBox.class);
    // Appends rather than replaces, so a quoted reply stays and write("") just returns the current
    // body.
    body.setString(body.getString() + text);
    return body;
  }

  static MessageForm readOne(String body) {
    // Delivered mails count among GreenMail's received messages, so after one send the sent mail
    // is index 1 of sent(2).
    Phone.deliver(server, "From: Ann <ann@localhost>\r\nTo: user@localhost\r\nSubject: Hi\r\n\r\n" + body);
    Phone.inbox();
    Phone.press("Read");
    Phone.dismiss("Opening mail");
    return Phone.waitFor(MessageForm.class);
  }

  /** Waits for the server to hold that many mails, and returns them all. */
  static MimeMessage[] sent(int expected) throws Exception {
    // Waits up to 5000 ms for that count, then returns every mail the server holds.
    server.waitForIncomingEmail(5000, expected);
    return server.getReceivedMessages();
  }

  @Test
  void composeSendsToEachRecipientAndCc() throws Exception {
    Phone.inbox();
    Phone.press("Compose");
    compose("bob@localhost, Carl <carl@localhost>", "dan@localhost", "Hello");
    write("Body text");
    Phone.press("Send");
    Phone.dismiss("Success");
    Phone.waitFor(InboxForm.class);
    // GreenMail keeps one copy per recipient: bob and carl in To plus dan in Cc make three.
    MimeMessage[] mails = sent(3);
    assertEquals(3, mails.length);
    for (MimeMessage mail : mails) {
      assertEquals("Hello", mail.getSubject());
      assertEquals("Body text", GreenMailUtil.getBody(mail).trim());
      assertEquals("dan@localhost", mail.getHeader("Cc", null));
    }
  }

  @Test
  void sendFailsOverComposeFormWhenServerIsDownAndSendsOnRetry() throws Exception {
    Phone.inbox();
    server.stop();
    Phone.press("Compose");
    ComposeForm form = compose("bob@localhost", "", "Hello");
    write("Body");
    Phone.press("Send");
    Phone.dismiss("Send Message Failed!");
    assertSame(form, Phone.waitFor(ComposeForm.class));
    server.start();
    // Write returns to the kept body box, and Send is pressed from there with the same text.
    Phone.press("Write");
    Phone.press("Send");
    Phone.dismiss("Success");
    assertEquals("Body", GreenMailUtil.getBody(sent(1)[0]).trim());
  }

  /** GreenMail takes every recipient: this peer on port 25 refuses them all. */
  static void refuseRecipients(ServerSocket port) {
    // The loop starts with an empty line, which writes nothing, so only the 220 greeting goes out
    // before the first command. The loop ends when the client closes and readLine returns null.
    try (Socket peer = port.accept();
        BufferedReader in = new BufferedReader(new InputStreamReader(peer.getInputStream()));
        Writer out = new OutputStreamWriter(peer.getOutputStream())) {
      out.write("220 ready\r\n");
      for (String line = ""; line != null; line = in.readLine()) {
        // RCPT gets 550, an empty line gets nothing, and every other line gets 250.
        out.write(line.startsWith("RCPT") ? "550 No such user\r\n" : line.isEmpty() ? "" : "250 OK\r\n");
        out.flush();
      }
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  @Test
  void sendFailsOverComposeFormWhenRecipientIsRefused() throws Exception {
    Phone.inbox();
    server.stop();
    ServerSocket port = new ServerSocket(25, 1, InetAddress.getByName("127.0.0.1"));
    Thread peer = new Thread(() -> refuseRecipients(port));
    // A daemon thread, so a peer still blocked in accept does not keep the JVM alive.
    peer.setDaemon(true);
    peer.start();
    Phone.press("Compose");
    ComposeForm form = compose("nobody@localhost", "", "Hello");
    write("Body");
    Phone.press("Send");
    // The alert shows the refusal line exactly as the peer sent it.
    assertEquals("550 No such user", Phone.dismiss("Send Message Failed!").getString());
    assertSame(form, Phone.waitFor(ComposeForm.class));
    port.close();
  }

  @Test
  void replyGoesToTheSenderWithTheOriginalLines() throws Exception {
    readOne("line one\r\nline two\r\n");
    Phone.press("Reply");
    Form form = compose(null, "", null);
    assertEquals("Reply Mail", form.getTitle());
    assertEquals("RE:Hi", ((TextField) form.get(2)).getString());
    // The box quotes the original lines with LF endings, where the mail had CRLF.
    assertEquals("line one\nline two\n", write("").getString());
    Phone.press("Send");
    Phone.dismiss("Success");
    MimeMessage mail = sent(2)[1];
    // Strips a display name and the angle brackets, so "Ann <ann@localhost>" becomes
    // "ann@localhost".
    assertEquals("ann@localhost", mail.getAllRecipients()[0].toString().replaceAll(".*<|>", ""));
    assertEquals("RE:Hi", mail.getSubject());
  }

  @Test
  void forwardGoesToTheRecipientsTyped() throws Exception {
    readOne("line one\r\nline two\r\n");
    Phone.press("Forward");
    Form form = compose("eve@localhost", "", null);
    assertEquals("FWD:Hi", ((TextField) form.get(2)).getString());
    write(" more");
    Phone.press("Send");
    Phone.dismiss("Success");
    MimeMessage mail = sent(2)[1];
    assertEquals("eve@localhost", mail.getAllRecipients()[0].toString());
    // The quoted lines go out with CRLF endings, followed by the appended text.
    assertEquals("line one\r\nline two\r\n more", GreenMailUtil.getBody(mail).trim());
  }

  @Test
  void replyToAMailLongerThanTheBoxQuotesItWhole() {
    // 30 lines of 39 characters each, newline included, give 1170 characters that must be quoted
    // in full.
    String lines = "a line of some forty characters, or so\n".repeat(30);
    readOne(lines.replace("\n", "\r\n"));
    Phone.press("Reply");
    compose(null, "", null);
    assertEquals(lines, write("").getString());
  }

  @Test
  void backLeavesBodyBoxWithTextKeptAndComposeFormToInbox() {
    InboxForm inbox = Phone.inbox();
    Phone.press("Compose");
    ComposeForm form = compose("bob@localhost", "", "Hello");
    write("kept");
    Phone.press("Back");
    // Back from the body box returns to the same ComposeForm, and the text typed earlier is still
    // there.
    assertSame(form, Phone.waitFor(ComposeForm.class));
    assertEquals("kept", write("").getString());
    Phone.press("Back");
    Phone.waitFor(ComposeForm.class);
    Phone.press("Back");
    assertSame(inbox, Phone.waitFor(InboxForm.class));
  }
}
