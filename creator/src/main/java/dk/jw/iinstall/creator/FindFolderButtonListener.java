/*
 * Lets the user pick a folder on the host's integrated file system, with selection limited to
 * directories, and writes its path into the dialog's folder field. After a pick it runs the same
 * create-library refresh that the key listener runs after typing in the field.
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

final class FindFolderButtonListener implements ActionListener {
   private ObjectDialog home;
   private final Logger logger;
   private final AS400 system;


  FindFolderButtonListener(ObjectDialog home, Logger logger, AS400 system) {
    this.home = home;
    this.logger = logger;
    this.system = system;
  }

  @Override
  public final void actionPerformed(ActionEvent e) {
    logger.info("BtnFindFlr-Clicked: Start");

    IFSJavaFile objectToSearch;

    // An empty field starts the chooser at the root separator instead of at an empty path.
    if (home.txtIFSFlrName.getText().isEmpty())
      objectToSearch = new IFSJavaFile(system, File.separator);
    else
      objectToSearch = new IFSJavaFile(system, home.txtIFSFlrName.getText());

    JFileChooser fileChooser = new JFileChooser(objectToSearch, new IFSFileSystemView(system));
    fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    fileChooser.setDialogTitle("Select folder - " + system.getSystemName());
    fileChooser.setApproveButtonText("Select");
    logger.info("BtnFindFlr-Clicked: Calling ShowOpenDialog");
    int returnVal = fileChooser.showOpenDialog(home.contentPanel);
    logger.info("BtnFindFlr-Clicked: ShowOpenDialog returned: " + returnVal);

    if (returnVal == JFileChooser.APPROVE_OPTION) {
      home.txtIFSFlrName.setText(fileChooser.getSelectedFile().getPath());
      // setText fires no key event, so the key-release refresh does not run for a chosen folder;
      // the create-library state is updated explicitly here instead.
      home.updateCreateLibState(logger);
    }

    logger.info("BtnFindFlr-Clicked: End");
  }
}
