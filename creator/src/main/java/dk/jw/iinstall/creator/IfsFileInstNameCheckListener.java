/*
 * Enables the file's restore-name text field only while its checkbox is ticked; OkButtonListener
 * likewise requires and stores that name only when the same box is selected.
 */
package dk.jw.iinstall.creator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Logger;

import javax.swing.JCheckBox;

final class IfsFileInstNameCheckListener implements ActionListener {
  private ObjectDialog home;
  private final Logger logger;
  private final JCheckBox checkBox;

  IfsFileInstNameCheckListener(ObjectDialog home, Logger logger, JCheckBox checkBox) {
    this.home = home;
    this.logger = logger;
    this.checkBox = checkBox;
  }

  @Override
  public final void actionPerformed(ActionEvent e) {
    logger.info("ChkIFSFileInstName-Clicked: Start");
    home.txtIFSFileInstName.setEnabled(checkBox.isSelected());
    logger.info("ChkIFSFileInstName-Clicked: End");
  }
}
