/*
 * Draws the bundled logo image in the middle of a full-screen canvas, which the midlet shows as
 * its first screen.
 */
package mmc;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class LogoCanvas extends Canvas {
  private Image logo;

  public LogoCanvas() {
    try {
      this.logo = Image.createImage("/Logo.png");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final void paint(Graphics g) {
    // The centre anchors make the given point the image's centre, so half the width and half the
    // height put it mid-screen.
    g.drawImage(this.logo, getWidth() / 2, getHeight() / 2,
        Graphics.VCENTER | Graphics.HCENTER);
  }
}
