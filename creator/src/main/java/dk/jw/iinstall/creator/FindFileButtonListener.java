/*
 * Lets the user browse the host's integrated file system for a single file and writes the chosen
 * absolute path into the dialog's file name field. The chooser opens at the typed path, or at the
 * root when the field is empty, and uses a file system view bound to the same host connection, so
 * listings come from the host rather than the local disk.
 */
package dk.jw.iinstall.creator;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.IFSJavaFile;
import com.ibm.as400.vaccess.IFSFileSystemView;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.logging.Logger;

import javax.swing.JFileChooser;

final class FindFileButtonListener implements ActionListener {
  private ObjectDialog home;
  private final Logger logger;
  private final AS400 system;


  FindFileButtonListener(ObjectDialog home, Logger logger, AS400 system) {
    this.home = home;
    this.logger = logger;
    this.system = system;
  }

  @Override
  public final void actionPerformed(ActionEvent e) {
    logger.info("BtnFindFile-Clicked: Start");
    IFSJavaFile objectToSearch;

    // An empty field starts the chooser at the root separator instead of at an empty path.
    if (home.txtIFSFileName.getText().isEmpty())
      objectToSearch = new IFSJavaFile(system, File.separator);
    else
      objectToSearch = new IFSJavaFile(system, home.txtIFSFileName.getText());

    JFileChooser fileChooser = new JFileChooser(objectToSearch, new IFSFileSystemView(system));
    fileChooser.setDialogTitle("Select file - " + system.getSystemName());
    fileChooser.setApproveButtonText("Select");

    logger.info("BtnFindFile-Clicked: Calling ShowOpenDialog");
    int returnVal = fileChooser.showOpenDialog(home.contentPanel);
    logger.info("BtnFindFile-Clicked: ShowOpenDialog returned: " + returnVal);

    // Cancel or closing the chooser returns something other than APPROVE_OPTION and leaves the
    // field unchanged.
    if (returnVal == JFileChooser.APPROVE_OPTION) {
      IFSJavaFile selectedFile = (IFSJavaFile) fileChooser.getSelectedFile();
      home.txtIFSFileName.setText(selectedFile.getAbsoluteFile().toString());
    }

    logger.info("BtnFindFile-Clicked: End");
  }
}
