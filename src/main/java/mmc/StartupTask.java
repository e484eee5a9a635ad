package mmc;

/**
 * Started on its own thread by Ok on the logo screen, so the command callback returns at once.
 */
final class StartupTask implements Runnable {
  private StartMidlet midlet;

  StartupTask(StartMidlet midlet) {
    this.midlet = midlet;
  }

  // Prepares the home form that the callback shows after the intro alert.
  public void run() {
    midlet.getHomeForm();
  }
}
