/*
 * Writes a Start and an End info entry to the given logger each time the ChkCreateLib action
 * fires.
 */
package dk.jw.iinstall.creator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Logger;

/**
 * Only logs the click; it changes no state.
 */
final class CreateLibCheckListener implements ActionListener {
  private final Logger logger;

  CreateLibCheckListener(ObjectDialog home, Logger logger) {
    this.logger = logger;
  }

  @Override
  public final void actionPerformed(ActionEvent e) {
    // With nothing between the two entries, they only record that the click was received.
    logger.info("ChkCreateLib-Clicked: Start");
    logger.info("ChkCreateLib-Clicked: End");
  }
}
