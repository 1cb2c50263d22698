/*
 * Switches the object dialog to file mode by hiding the folder panel and showing the file panel,
 * so only one set of inputs is visible at a time.
 */
package dk.jw.iinstall.creator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Logger;

import javax.swing.JPanel;

final class IfsFileRadioListener implements ActionListener {
  private final Logger logger;
  private final JPanel filePanel;
  private final JPanel folderPanel;

  /**
   * The panels arrive folder first, then file; swapping them at the call site would invert which
   * panel shows.
   */
  IfsFileRadioListener(ObjectDialog home, Logger logger, JPanel folderPanel, JPanel filePanel) {
    this.logger = logger;
    this.filePanel = filePanel;
    this.folderPanel = folderPanel;
  }

  @Override
  public final void actionPerformed(ActionEvent e) {
    logger.info("RdBtnIFSFile-Clicked: Start");
    folderPanel.setVisible(false);
    filePanel.setVisible(true);
    logger.info("RdBtnIFSFile-Clicked: End");
  }
}
