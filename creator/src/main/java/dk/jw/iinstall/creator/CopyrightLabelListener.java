package dk.jw.iinstall.creator;

import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;

import javax.swing.JOptionPane;

final class CopyrightLabelListener extends MouseAdapter {
  private iinstcrt home;

  CopyrightLabelListener (iinstcrt home) {
    this.home = home;
  }

  @Override
  public final void mouseClicked (MouseEvent e) {
    home.logger.info("LblCopyright-Clicked: Start");

    try {
      URI uri = new URI ("https://maker.example/tools/iinstall-reborn");
      // If the desktop API is unsupported, the click only logs start and end; a bad URI and a
      // failed browse call both land in the catch below.
      if (Desktop.isDesktopSupported()) {
        home.logger.info("LblCopyright-Clicked: Opening URI: " + uri.toString());
        Desktop.getDesktop().browse(uri);
      }
    }catch (Exception err) {
      home.logger.info("LblCopyright-Clicked: An error occurred when opening help: " + err.getMessage());
      JOptionPane.showMessageDialog(home.frame, "An error occurred when opening help:\n\n" + err.getMessage(), "iInstall Reborn - Creator", JOptionPane.ERROR_MESSAGE);
    }

    home.logger.info("LblCopyright-Clicked: End");
  }
}
