/*
 * End-to-end tests of opening media from a mail. Each test delivers one mail to GreenMail, reads
 * it through the headless phone, then presses item commands and checks the screens that follow.
 * Image and sound attachments are opened from the part item. Links are activated from the body: a
 * local HttpServer serves a picture for one test, and the other checks MicroEmulator's message
 * log.
 */
package mmc;

import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.Vector;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.microemu.app.ui.Message;
import ui.InboxForm;
import ui.MessageForm;

class AttachmentTest {
  @RegisterExtension
  static GreenMailExtension server = Phone.mailServer();

  static byte[] png() throws Exception {
    // The bundled picture is 16 pixels wide and high, which the image tests assert.
    return AttachmentTest.class.getResourceAsStream("/mail.png").readAllBytes();
  }

  /** Reads the one mail in the box, with a part of that type and name. */
  static MessageForm readAttachment(String name, String type, byte[] data) {
    // Builds a multipart/mixed mail with one base64 part, and the MIME encoder splits the data
    // into lines of 76 characters joined by CRLF.
    Phone.deliver(server, "From: ann@localhost\r\nSubject: File\r\nContent-Type: multipart/mixed; boundary=b\r\n\r\n"
        + "--b\r\nContent-Type: " + type + "; name=" + name + "\r\nContent-Transfer-Encoding: base64\r\n\r\n"
        + Base64.getMimeEncoder().encodeToString(data) + "\r\n--b--\r\n");
    // Index 0 is the only mail in the box.
    return ReceiveTest.read(Phone.inbox(), 0);
  }

  /** Reads the one mail in the box, whose body is that line, and activates its link. */
  static void activateLink(String line) {
    Phone.deliver(server, "From: ann@localhost\r\nSubject: Link\r\n\r\n" + line + "\r\n");
    MessageForm message = ReceiveTest.read(Phone.inbox(), 0);
    // The body "see <link>" yields the items Subject, From, "see " and the link, so index 3 is the
    // link item.
    Phone.press(message.get(3), "Activate link");
  }

  @Test
  void openImageAttachmentShowsPictureAndBackReturnsToMessage() throws Exception {
    MessageForm message = readAttachment("a.png", "image/png", png());
    // Item 2 follows Subject and From and carries the Open file command for the attachment.
    Phone.press(message.get(2), "Open file");
    Form picture = (Form) Phone.screen("a.png");
    assertEquals(16, ((ImageItem) picture.get(0)).getImage().getWidth());
    Phone.press("Back");
    assertSame(message, Phone.waitFor(MessageForm.class));
  }

  @Test
  void openAudioAttachmentPlaysItOrShowsErrorWithoutAudioLine() throws Exception {
    ByteArrayOutputStream wav = new ByteArrayOutputStream();
    AudioFormat format = new AudioFormat(8000, 8, 1, true, false);
    // 800 frames of silence at 8000 Hz, 8-bit signed mono, give a tenth of a second of WAVE data.
    AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[800]), format, 800), AudioFileFormat.Type.WAVE, wav);
    MessageForm message = readAttachment("s.wav", "audio/x-wav", wav.toByteArray());
    Phone.press(message.get(2), "Open file");
    // Without any audio mixer the test expects the error alert and a return to the inbox instead
    // of the playing screen.
    if (AudioSystem.getMixerInfo().length == 0) {
      Phone.dismiss("Error");
      Phone.waitFor(InboxForm.class);
    } else {
      Phone.screen("s.wav");
      Phone.press("Stop");
      assertSame(message, Phone.waitFor(MessageForm.class));
    }
  }

  @Test
  void activateImageLinkFetchesAndShowsPicture() throws Exception {
    byte[] png = png();
    // Port 0 lets the system pick a free port, which is read back below to build the link.
    HttpServer http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
    http.createContext("/pic.png", exchange -> {
      exchange.getResponseHeaders().set("Content-Type", "image/png");
      exchange.sendResponseHeaders(200, png.length);
      exchange.getResponseBody().write(png);
      exchange.close();
    });
    http.start();
    String link = "http://localhost:" + http.getAddress().getPort() + "/pic.png";
    activateLink("see " + link);
    // The picture screen's title is the link itself.
    Form picture = (Form) Phone.screen(link);
    assertEquals(16, ((ImageItem) picture.get(0)).getImage().getHeight());
    http.stop(0);
  }

  @Test
  void activateOtherLinkGoesToPlatformRequest() {
    Vector<String> requests = new Vector<>();
    // Collects the text of every message MicroEmulator reports, and the platform request for a
    // non-media link is expected to appear there.
    Message.addListener((level, title, text, thrown) -> requests.add(text));
    activateLink("see http://localhost/page");
    // Polls up to 100 times at 50 ms, about 5 s, until a message arrives.
    for (int i = 0; i < 100 && requests.isEmpty(); i++) Phone.sleep(50);
    assertTrue(requests.get(0).endsWith("http://localhost/page"), requests.toString());
  }
}
