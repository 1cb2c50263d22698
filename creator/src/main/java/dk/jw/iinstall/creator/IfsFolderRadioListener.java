/*
 * Switches the object dialog to folder mode by showing the folder panel and hiding the file panel,
 * the mirror of the file radio listener.
 */
package dk.jw.iinstall.creator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Logger;

import javax.swing.JPanel;

final class IfsFolderRadioListener implements ActionListener {
  private final Logger logger;
  private final JPanel folderPanel;
  private final JPanel filePanel;

  /**
   * Takes the panels in the same folder-then-file order as the file radio listener.
   */
  IfsFolderRadioListener(ObjectDialog home, Logger logger, JPanel folderPanel, JPanel filePanel) {
    this.logger = logger;
    this.folderPanel = folderPanel;
    this.filePanel = filePanel;
  }

  @Override
  public final void actionPerformed(ActionEvent e) {
    logger.info("RdBtnIFSFolder-Clicked: Start");
    folderPanel.setVisible(true);
    filePanel.setVisible(false);
    logger.info("RdBtnIFSFolder-Clicked: End");
  }
}
