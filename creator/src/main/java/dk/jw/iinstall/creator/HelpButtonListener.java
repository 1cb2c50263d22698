/*
 * Opens the object selector help page in the default browser when Help is clicked in the object
 * dialog; failures are logged and shown in an error dialog with no parent window.
 */
package dk.jw.iinstall.creator;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

final class HelpButtonListener implements ActionListener {
  private final Logger logger;

  HelpButtonListener(ObjectDialog home, Logger logger) {
    this.logger = logger;
  }

  @Override
  public final void actionPerformed(ActionEvent e) {
    logger.info("BtnHelp-Clicked: Start");

    try {
      URI uri = new URI("http://maker.example/help/iinstall-reborn/creator-object-selector");
      // If the desktop API is unsupported, the click does nothing beyond logging start and end.
      if (Desktop.isDesktopSupported()) {
        logger.info("BtnHelp-Clicked: Opening URI: " + uri.toString());
        Desktop.getDesktop().browse(uri);
      }
    } catch (Exception err) {
      logger.info("BtnHelp: An error occurred when opening help: " + err.getMessage());
      JOptionPane.showMessageDialog(null, "An error occurred when opening help:\n\n" + err.getMessage(), "iInstall Reborn - Creator", JOptionPane.ERROR_MESSAGE);
    }

    logger.info("BtnHelp-Clicked: End");
  }
}
