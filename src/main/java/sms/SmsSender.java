/*
 * Sends a byte payload as a binary SMS to port 50000 of the given number and reports whether
 * sending succeeded.
 */
package sms;

import javax.microedition.io.Connector;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.MessageConnection;

public final class SmsSender {

  public static boolean sendSms(String phoneNo, Byte[] content) {
    // Each Byte is unboxed into a plain byte array; this happens before the try, so a null element
    // reaches the caller.
    byte[] data = new byte[content.length];
    for (int i = 0; i < content.length; i++)
      data[i] = content[i];
    MessageConnection smsconn = null;
    String addr = "sms://" + phoneNo + ":50000";
    try {
      smsconn = (MessageConnection) Connector.open(addr);
      BinaryMessage msg = (BinaryMessage) smsconn.newMessage("binary");
      msg.setAddress(addr);
      msg.setPayloadData(data);
      smsconn.send(msg);
      smsconn.close();
      return true;
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    // Any failure while opening or sending is printed and yields false.
    return false;
  }
}
