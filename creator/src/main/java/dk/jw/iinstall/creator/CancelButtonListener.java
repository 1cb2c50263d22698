package dk.jw.iinstall.creator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Logger;

/**
 * Cancel handler: marks the dialog as not confirmed and closes it.
 */
final class CancelButtonListener implements ActionListener {
  private ObjectDialog home;
  private final Logger logger;

  CancelButtonListener (ObjectDialog home, Logger logger) {
    this.home = home;
    this.logger = logger;
  }

  @Override
  public final void actionPerformed(ActionEvent e) {
    logger.info("BtnCancel-Clicked: Start");
    // confirmed is static, so the caller reads it after the dialog is gone.
    ObjectDialog.confirmed = false;
    home.dispose();
    logger.info("BtnCancel-Clicked: End");
  }
}
