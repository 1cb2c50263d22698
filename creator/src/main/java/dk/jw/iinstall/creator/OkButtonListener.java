/*
 * Validates the object dialog's input and, on success, fills the shared OneObject with the chosen
 * file or folder settings, marks the dialog confirmed and closes it. Both validation and building
 * branch on which of the two radio buttons is selected; with neither selected nothing is checked,
 * stored or closed. Paths are stored with the platform separator turned into forward slashes, and
 * the if-exists choice is stored as the combo box index.
 */
package dk.jw.iinstall.creator;

import dk.jw.iinstall.common.OneObject;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.logging.Logger;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

final class OkButtonListener implements ActionListener {
  private ObjectDialog home;
  private final Logger logger;
  private final JRadioButton ifsFileRadio;
  private final JCheckBox ifsFileInstNameCheck;
  private final JRadioButton ifsFolderRadio;
  private final JCheckBox ifsFolderInstNameCheck;
  /**
   * Filled in place and never replaced, so whoever passed it in can read the result once confirmed
   * is true.
   */
  private final OneObject objectInfo;
  private final JComboBox fileExistOptions;
  private final JCheckBox createTargetFolderCheck;
  private final JComboBox folderExistOptions;


  OkButtonListener(ObjectDialog home, Logger logger,
                   final JRadioButton ifsFileRadio, final JCheckBox ifsFileInstNameCheck, final JRadioButton ifsFolderRadio, final JCheckBox ifsFolderInstNameCheck,
                   OneObject objectInfo, final JComboBox fileExistOptions, final JCheckBox createTargetFolderCheck, final JComboBox folderExistOptions) {
    this.home = home;
    this.logger = logger;
    this.ifsFileRadio = ifsFileRadio;
    this.ifsFileInstNameCheck = ifsFileInstNameCheck;
    this.ifsFolderRadio = ifsFolderRadio;
    this.ifsFolderInstNameCheck = ifsFolderInstNameCheck;
    this.objectInfo = objectInfo;
    this.fileExistOptions = fileExistOptions;
    this.createTargetFolderCheck = createTargetFolderCheck;
    this.folderExistOptions = folderExistOptions;
  }

  @Override
  public final void actionPerformed(ActionEvent e) {
    logger.info("BtnOK-Clicked: Start");
    // Becomes false only when neither radio is selected, which skips building and leaves the
    // dialog open.
    boolean typeSelected = true;
    //do data validation

    if (ifsFileRadio.isSelected()) {
      // Each failed check shows an error and returns, so the dialog stays open and confirmed is
      // left as it was.
      if (home.txtIFSFileName.getText().isEmpty()) {
        JOptionPane.showMessageDialog(ObjectDialog.dialog, "You must enter/select a file/object to include in the installation package.", "iInstall Reborn - Creator", JOptionPane.ERROR_MESSAGE);
        return;
      }
      if (ifsFileInstNameCheck.isSelected() && home.txtIFSFileInstName.getText().isEmpty()) {
        JOptionPane.showMessageDialog(ObjectDialog.dialog, "You must enter a restore name for the folder/library.", "iInstall Reborn - Creator", JOptionPane.ERROR_MESSAGE);
        return;
      }
      // Runs after the emptiness checks, so an empty path gets the missing-file message rather
      // than this one; the required first character is the client's separator, a backslash on
      // Windows and a slash on Unix.
      if (!home.txtIFSFileName.getText().startsWith(File.separator)) {
        JOptionPane.showMessageDialog(ObjectDialog.dialog, "Relative path to file/object is not allowed.\n\nThe path must be absolute, that is start with a " + File.separator, "iInstall Reborn - Creator", JOptionPane.ERROR_MESSAGE);
        return;
      }
    } else if (ifsFolderRadio.isSelected()) {
      // The folder branch applies the same three checks, in the same order, to the folder fields.
      if (home.txtIFSFlrName.getText().isEmpty()) {
        JOptionPane.showMessageDialog(ObjectDialog.dialog, "You must enter/select a folder/library to include in the installation package.", "iInstall Reborn - Creator", JOptionPane.ERROR_MESSAGE);
        return;
      }
      if (ifsFolderInstNameCheck.isSelected() && home.txtIFSFlrInstName.getText().isEmpty()) {
        JOptionPane.showMessageDialog(ObjectDialog.dialog, "You must enter a restore name for the folder/library.", "iInstall Reborn - Creator", JOptionPane.ERROR_MESSAGE);
        return;
      }
      if (!home.txtIFSFlrName.getText().startsWith(File.separator)) {
        JOptionPane.showMessageDialog(ObjectDialog.dialog, "Relative path to folder/library is not allowed.\n\nThe path must be absolute, that is start with a " + File.separator, "iInstall Reborn - Creator", JOptionPane.ERROR_MESSAGE);
        return;
      }
    } else {
      typeSelected = false;
    }

    if (typeSelected) {
      logger.info("BtnOK-Clicked: Building object to return");

      if (ifsFileRadio.isSelected()) {
        logger.info("BtnOK-Clicked: Object is a file");
        objectInfo.setObjType(OneObject.IFSFILE);
        // replace swaps each platform separator for a slash, e.g. \home\app\a.txt typed on Windows
        // becomes /home/app/a.txt; on Unix the separator is already a slash, so the text is stored
        // as typed.
        objectInfo.setObjPath(home.txtIFSFileName.getText().replace(File.separator, "/"));
        logger.info("BtnOK-Clicked: Object path: " + objectInfo.getObjPath());
        objectInfo.setObjInstallAltPath(ifsFileInstNameCheck.isSelected());
        logger.info("BtnOK-Clicked: Install on another path: " + objectInfo.isObjInstallAltPath());
        if (ifsFileInstNameCheck.isSelected()) {
          objectInfo.setObjInstallPathName(home.txtIFSFileInstName.getText().replace(File.separator, "/"));
          logger.info("BtnOK-Clicked: Alt install path: " + objectInfo.getObjInstallPathName());
        } else {
          // An empty name is stored when the box is clear, so text left in the disabled field
          // never reaches the object.
          objectInfo.setObjInstallPathName("");
        }
        // Stores the item's position, not its label, so reordering the combo box items would
        // change which option each index stands for; the label is only logged.
        objectInfo.setObjExistOpt(fileExistOptions.getSelectedIndex());
        logger.info("BtnOK-Clicked: What to do if exits: " + fileExistOptions.getSelectedItem().toString());
        // For files the create-target-folder box is read directly, with no check of whether it is
        // enabled.
        objectInfo.setObjCreateTargetFlr(createTargetFolderCheck.isSelected());
        logger.info("BtnOK-Clicked: Create target folder: " + objectInfo.isObjCreateTargetFlr());
      } else if (ifsFolderRadio.isSelected()) {
        logger.info("BtnOK-Clicked: Object is a folder");
        objectInfo.setObjType(OneObject.IFSFOLDER);
        objectInfo.setObjPath(home.txtIFSFlrName.getText().replace(File.separator, "/"));
        logger.info("BtnOK-Clicked: Folder path: " + objectInfo.getObjPath());
        objectInfo.setObjInstallAltPath(ifsFolderInstNameCheck.isSelected());
        logger.info("BtnOK-Clicked: Install on another path: " + objectInfo.isObjInstallAltPath());
        if (ifsFolderInstNameCheck.isSelected()) {
          objectInfo.setObjInstallPathName(home.txtIFSFlrInstName.getText().replace(File.separator, "/"));
          logger.info("BtnOK-Clicked: Alt install path: " + objectInfo.getObjInstallPathName());
        } else {
          objectInfo.setObjInstallPathName("");
        }
        objectInfo.setObjExistOpt(folderExistOptions.getSelectedIndex());
        logger.info("BtnOK-Clicked: What to do if exits: " + folderExistOptions.getSelectedItem().toString());
        // For folders the flag is taken only while the dialog leaves the box enabled; a disabled
        // box stores false even if it is ticked.
        if (home.chkCreateLib.isEnabled()) {
          objectInfo.setObjCreateTargetFlr(home.chkCreateLib.isSelected());
          logger.info("BtnOK-Clicked: Create target folder: " + objectInfo.isObjCreateTargetFlr());
        } else
          objectInfo.setObjCreateTargetFlr(false);
      } else {
        return;
      }

      // Set before dispose so a caller reading it after the dialog closes sees true; every failed
      // check above returns before reaching this point.
      ObjectDialog.confirmed = true;
      home.dispose();
    }
    logger.info("BtnOK-Clicked: End");
  }
}
