package dk.jw.iinstall.creator;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.IFSJavaFile;
import com.ibm.as400.vaccess.IFSFileSystemView;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.logging.Logger;

import javax.swing.JFileChooser;

/**
 * Lets the user browse folders on the connected IBM i system and puts the chosen path in the
 * folder field.
 */
final class FindFolderButtonListener implements ActionListener {
   private Iinstall2 home;
   private final Logger logger;
   private final AS400 system;


  FindFolderButtonListener(Iinstall2 home, Logger logger, AS400 system) {
    this.home = home;
    this.logger = logger;
    this.system = system;
  }

  @Override
  public final void actionPerformed(ActionEvent e) {
    logger.info("BtnFindFlr-Clicked: Start");

    IFSJavaFile objectToSearch;

    // An empty field starts browsing at the root.
    if (home.txtIFSFlrName.getText().isEmpty())
      objectToSearch = new IFSJavaFile(system, File.separator);
    else
      objectToSearch = new IFSJavaFile(system, home.txtIFSFlrName.getText());

    // The IFS file system view makes the chooser list the remote system, not local disks.
    JFileChooser jFlCh_String = new JFileChooser(objectToSearch, new IFSFileSystemView(system));
    jFlCh_String.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    jFlCh_String.setDialogTitle("Select folder - " + system.getSystemName());
    jFlCh_String.setApproveButtonText("Select");
    logger.info("BtnFindFlr-Clicked: Calling ShowOpenDialog");
    int iReturn1 = jFlCh_String.showOpenDialog(home.contentPanel);
    logger.info("BtnFindFlr-Clicked: ShowOpenDialog returned: " + iReturn1);

    if (iReturn1 == JFileChooser.APPROVE_OPTION) {
      home.txtIFSFlrName.setText(jFlCh_String.getSelectedFile().getPath());
      // setText fires no key events, so the create-library state must be refreshed here.
      home.updateCreateLibState(logger);
    }

    logger.info("BtnFindFlr-Clicked: End");
  }
}
