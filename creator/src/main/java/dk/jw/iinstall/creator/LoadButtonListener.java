/*
 * Loads an existing installation script chosen from the local disk. When the current script has
 * unsaved changes it first asks to save: Yes sends the user to the save page and aborts the load,
 * No continues, and Cancel or closing the prompt aborts. A file picked in the chooser is handed to
 * the main window's loader and then Next is enabled.
 */
package dk.jw.iinstall.creator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

final class LoadButtonListener implements ActionListener {
  private iinstcrt home;

  LoadButtonListener (iinstcrt home) {
    this.home = home;
  }

  @Override
  public final void actionPerformed (ActionEvent e) {
    home.logger.info("BtnLoad-Clicked: Start");

    if (home.scriptChanged) {
      home.logger.info("BtnLoad-Clicked: Script Changed");
      int reply = JOptionPane.showConfirmDialog(home.frame, "Save changes before loading new distribution script?", "iInstall Reborn - Creator", JOptionPane.YES_NO_CANCEL_OPTION);

      home.logger.info("BtnLoad-Clicked: Save changes before loading new distribution script?");
      //yes, no, cancel
      if ( reply == JOptionPane.YES_OPTION) {
        //save script!;
        home.logger.info("BtnLoad-Clicked: User replied YES");
        // Unlike the Close button, the save page is pushed even if already showing, and the load
        // stops here; the user must click Load again after saving.
        home.pushAndShow("Save installation package script");
        return;
      } else if (reply == JOptionPane.NO_OPTION) {
        home.logger.info("BtnLoad-Clicked: User replied NO");
      } else if (reply == JOptionPane.CANCEL_OPTION || reply == JOptionPane.CLOSED_OPTION) {
        home.logger.info("BtnLoad-Clicked: User replied CANCEL");
        //don't do anything
        return;
      }
    }

    // The chooser starts at the path shown in the edit-script label; the iic filter is added and
    // made current, while the default all-files filter stays selectable.
    JFileChooser fileChooser = new JFileChooser(home.editScriptLabel.getText());
    FileNameExtensionFilter filterFile = new FileNameExtensionFilter("iInstall script", "iic");
    fileChooser.addChoosableFileFilter(filterFile);
    fileChooser.setFileFilter(filterFile);

    int returnVal = fileChooser.showOpenDialog(home.frame);
    if (returnVal == JFileChooser.APPROVE_OPTION) {
      home.logger.info("BtnLoad-Clicked: User selected script: " + fileChooser.getSelectedFile().getPath());
      home.loadScriptContent(fileChooser.getSelectedFile().getPath());
      home.nextButton.setEnabled(true);
    }
    home.logger.info("BtnLoad-Clicked: End");
  }
}
