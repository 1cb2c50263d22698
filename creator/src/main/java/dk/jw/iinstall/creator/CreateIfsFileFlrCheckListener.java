/*
 * Writes a Start and an End info entry to the given logger each time the ChkCreateIFSFileFlr
 * action fires.
 */
package dk.jw.iinstall.creator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Logger;

/**
 * Only logs the click; it changes no state.
 */
final class CreateIfsFileFlrCheckListener implements ActionListener {
  private final Logger logger;

  CreateIfsFileFlrCheckListener(ObjectDialog home, Logger logger) {
    this.logger = logger;
  }

  @Override
  public final void actionPerformed(ActionEvent e) {
    // Nothing runs between the two entries, so together they only mark that the event arrived.
    logger.info("ChkCreateIFSFileFlr-Clicked: Start");
    logger.info("ChkCreateIFSFileFlr-Clicked: End");
  }
}
