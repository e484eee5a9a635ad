package mmc;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.SecureConnection;
import javax.microedition.io.StreamConnection;

import b.a.a.b_2;

/**
 * A stream transport for b_2 that holds at most one connection at a time.
 */
public final class SocketTransport extends b_2 {
  private InputStream input;
  private OutputStream output;
  private StreamConnection connection = null;

  // Opens the connection: over SSL when secure is set, else a plain socket.
  public final void a(String host, int port, boolean secure) throws IOException {
    System.out.println("Connecting..");
    if (secure) {
      this.connection = (SecureConnection) Connector.open("ssl://" + host + ":"
          + port);
    } else {
      // The plain socket opens read-write with timeout exceptions enabled.
      this.connection = (StreamConnection) Connector.open("socket://" + host
          + ":" + port, Connector.READ_WRITE, true);
    }
    System.out.println("Connected");
    // The streams open only after the connection succeeds. If they fail, the connection field
    // stays set.
    this.input = this.connection.openInputStream();
    this.output = this.connection.openOutputStream();

  }

  // Closes the connection if one is open, with its streams: the connection stays open until they
  // are closed too.
  public final void a() throws IOException {
    if (this.connection != null) {
      if (this.input != null)
        this.input.close();
      if (this.output != null)
        this.output.close();
      this.connection.close();
      // The field is cleared so b() reports closed, and a() with arguments can connect again.
      this.connection = null;
    }
  }

  @Override
  protected final int b(byte[] data, int off, int len) throws IOException {
    // Reads a single byte per call whatever len is. It returns 1, or -1 at end of stream.
    return this.input.read(data, off, 1);
  }

  @Override
  protected final void a(byte[] data, int off, int len) throws IOException {
    this.output.write(data, off, len);
  }

  // Tells whether a connection is open.
  public final boolean b() {
    // True from a successful connect until a() closes the connection.
    return this.connection != null;
  }

}
