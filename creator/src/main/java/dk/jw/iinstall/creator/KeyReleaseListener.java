/*
 * Refreshes the dialog's create-library checkbox state after every key release in the component it
 * is attached to, passing its own logger along.
 */
package dk.jw.iinstall.creator;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.logging.Logger;

final class KeyReleaseListener extends KeyAdapter {
  private ObjectDialog home;
  private final Logger logger;

  KeyReleaseListener (ObjectDialog home, Logger logger) {
    this.home = home;
    this.logger = logger;
  }

  @Override
  public final void keyReleased(KeyEvent keyEvent) {
    home.updateCreateLibState(logger);
  }
}
