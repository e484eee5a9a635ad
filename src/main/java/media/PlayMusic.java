package media;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class PlayMusic {

  /**
   * Plays a resource of the MIDlet. A failure goes to the caller.
   */
  public static void play(String resource, String contentType) throws IOException, MediaException {
    Player player = Manager.createPlayer(PlayMusic.class.getResourceAsStream(resource), contentType);
    player.start();
  }
}
