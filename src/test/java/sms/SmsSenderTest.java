/*
 * Captures standard output while SmsSender.sendSms runs, then checks the one report line that the
 * sms connection prints for the message it sent.
 */
package sms;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import mmc.Phone;
import org.junit.jupiter.api.Test;

class SmsSenderTest {
  @Test
  void sendSmsHandsTheBytesToPort50000OfTheNumber() {
    Phone.start();
    PrintStream out = System.out;
    ByteArrayOutputStream report = new ByteArrayOutputStream();
    // Autoflush makes each println reach the buffer at once.
    System.setOut(new PrintStream(report, true));
    try {
      assertTrue(SmsSender.sendSms("+15550100", new Byte[] {'h', 'e', 'l', 'l', 'o'}));
    } finally {
      System.setOut(out);
    }
    // Bytes print as unpadded lower-case hex, so 'h' appears as 68.
    assertEquals("SMS to sms://+15550100:50000: 68 65 6c 6c 6f", report.toString().trim());
  }
}
