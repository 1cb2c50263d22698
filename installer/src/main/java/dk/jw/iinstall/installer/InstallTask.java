/*
 * Installs a distribution's objects on an IBM i host over FTP as a Swing background worker that
 * feeds progress bars and a label. doInBackground connects and checks authority through
 * connectToHost, creates a work save file and restores a helper program into QTEMP; later host
 * commands mostly go through executeCommand, and getReplyMessages reads their replies. Each object
 * of a selected group goes to restoreObject, restoreIfsFolder, restoreIfsObject or an inline
 * library restore, which upload an embedded save file via transferResourceSave and restore from
 * it. They share the FTP session, the counters and progressState. A failed object sets aborted,
 * which skips the rest.
 */
package dk.jw.iinstall.installer;

import dk.jw.iinstall.common.DistObject;
import dk.jw.iinstall.common.OneGroup;
import dk.jw.iinstall.common.OneObject;
import dk.jw.tools.FtpSession;
import dk.jw.tools.JCheckBoxList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.ListModel;
import javax.swing.SwingWorker;

import org.apache.commons.net.ftp.FTPReply;

/**
 * Used as a raw SwingWorker: doInBackground returns the Integer 0 when the install stops early and
 * 1 when it completes, and every publish call delivers the progressState array itself as its
 * single chunk.
 */
public final class InstallTask extends SwingWorker
{
  /**
   * Package description: its groupList is walked in order to count and install objects, and its
   * end-command settings are read only after every object is installed.
   */
  private final DistObject distObject;
  private final JProgressBar stepProgress;
  private final JProgressBar totalProgress;
  /**
   * Its model holds one JCheckBox per group in groupList order; the box at a group's position
   * decides whether that group is installed unless selectAll is set.
   */
  private final JCheckBoxList groupCheckList;
  private final JLabel statusLabel;
  private final Logger logger;
  private final String hostName;
  private final String userProfile;
  private final String password;
  /**
   * When true, the checkboxes are never read and every group is installed.
   */
  private final boolean selectAll;
  private final boolean passiveMode;
  private final boolean useTls;
  /**
   * Appended as RSTASP to the RSTOBJ and RSTLIB commands when it is not empty.
   */
  private final String aspName;
  /**
   * 1-based positions of the current group and object while doInBackground loops; the restore
   * methods build the embedded save file name /data/g<group>o<object>.savf from them, so both must
   * be set before any restore method runs.
   */
  private int groupIndex = 0;
  private int objectIndex = 0;
  /**
   * Number of objects in the selected groups, counted before installing; the denominator of every
   * total percentage.
   */
  private int totalObjects = 0;
  /**
   * Incremented after each object whether it was restored or not.
   */
  private int doneObjects = 0;
  /**
   * Set by any failed object; checked before each group and each object so the loops stop early.
   */
  private boolean aborted = false;
  /**
   * These four are set by restoreObject when it parses an object path; saveLibrary is the library
   * the object was saved from and becomes SAVLIB.
   */
  private String saveLibrary;
  private String objectName;
  private String objectType;
  private String memberName;
  /**
   * Created by connectToHost and used by every method that talks to the host, so nothing else can
   * run before connectToHost.
   */
  private FtpSession ftpClient;
  /**
   * Index 0 is the step percent, 1 the total percent, 2 the status text; process parses the first
   * two with Integer.parseInt, so they must stay decimal integers.
   */
  private String[] progressState =
  {
    "0", "0", ""
  };
  /**
   * Last library chosen as an install target; shown as status text and substituted into the end
   * command.
   */
  private String currentLibrary = "";
  /**
   * Library where the temporary work save file is created and later deleted.
   */
  private String workLibrary = "";

  /**
   * Only stores the settings and widgets; the connection and every host command wait until
   * doInBackground runs.
   */
  public InstallTask(DistObject distObject, boolean selectAll, boolean passiveMode, boolean useTls, String aspName, JCheckBoxList groupCheckList, String hostName, String userProfile, String password, JProgressBar stepProgress, JProgressBar totalProgress, JLabel statusLabel, Logger logger, String workLibrary)
  {
    this.distObject = distObject;
    this.selectAll = selectAll;
    this.passiveMode = passiveMode;
    this.useTls = useTls;
    this.aspName = aspName;
    this.groupCheckList = groupCheckList;
    this.hostName = hostName;
    this.userProfile = userProfile;
    this.password = password;
    this.stepProgress = stepProgress;
    this.totalProgress = totalProgress;
    this.statusLabel = statusLabel;
    this.logger = logger;
    this.workLibrary = workLibrary;
  }

  /**
   * Runs on the event dispatch thread with chunks batched from publish calls. Because every
   * publish passes the same progressState array, each chunk shows the values the array holds when
   * process runs, not a copy taken at publish time.
   */
  @Override
  protected final void process(List list)
  {
    for (Object progressStateO : list)
    {
      String[] progressState = (String[]) progressStateO;
      stepProgress.setValue(Integer.parseInt(progressState[0]));
      totalProgress.setValue(Integer.parseInt(progressState[1]));
      statusLabel.setText(progressState[2]);
    }
  }

  /**
   * Opens the FTP session, confirms the user may use CRTSAVF, RST, RSTOBJ and RSTLIB, then sets
   * the server timeout and name format. Returns true only if all of these succeed; each failure
   * after connecting is logged and shown in a dialog.
   */
  private boolean connectToHost()
  {
    ftpClient = new FtpSession(logger, "iInstall Reborn - Installer");
    boolean succ = false;
    // A failed connect returns false at once with no dialog from this method.
    if (succ = ftpClient.connect(useTls, passiveMode, hostName, userProfile, password))
    {
      // These checks run directly on the session, not through executeCommand, because the helper
      // program in QTEMP is not restored yet. They run in the order CRTSAVF, RST, RSTOBJ, RSTLIB
      // with *USE authority, and the first missing one ends the method with false.
      if (ftpClient.executeCommand("QSYS/CHKOBJ QSYS/CRTSAVF OBJTYPE(*CMD) AUT(*USE)"))
      {
        if (ftpClient.executeCommand("QSYS/CHKOBJ QSYS/RST OBJTYPE(*CMD) AUT(*USE)"))
        {
          if (ftpClient.executeCommand("QSYS/CHKOBJ QSYS/RSTOBJ OBJTYPE(*CMD) AUT(*USE)"))
          {
            if (ftpClient.executeCommand("QSYS/CHKOBJ QSYS/RSTLIB OBJTYPE(*CMD) AUT(*USE)"))
            {
              try
              {
                // TIME and SITE are sent as FTP server subcommands with doCommand; the reply is
                // logged with CR and LF removed so it fits one log line. Any exception from either
                // is caught below and turned into false.
                if (succ = ftpClient.doCommand("TIME", "3600"))
                {
                  logger.info("Reply from FTP server: " + ftpClient.getReplyString().replaceAll("\r", "").replaceAll("\n", ""));
                  // Name format 1 lets the server accept path names such as
                  // /QSYS.LIB/WORK.LIB/IIRI1.FILE, the form savePathOnTarget has for every upload.
                  if (succ = ftpClient.doCommand("SITE", "NAMEFMT 1"))
                  {
                    logger.info("Reply from FTP server: " + ftpClient.getReplyString().replaceAll("\r", "").replaceAll("\n", ""));
                  }
                  else
                  {
                    logger.severe("An error occurred when setting NAMEFMT 1: " + ftpClient.getReplyString());
                    JOptionPane.showMessageDialog(null, "An error occurred when setting NAMEFMT 1:\n\n" + ftpClient.getReplyString(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                  }
                }
                else
                {
                  logger.severe("An error occurred when setting the timeout value: " + ftpClient.getReplyString());
                  JOptionPane.showMessageDialog(null, "An error occurred when setting the timeout value:\n\n" + ftpClient.getReplyString(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                }
              }
              catch (Exception e)
              {
                logger.severe("An error occurred when setting the timeout value or NAMEFMT 1: " + e.toString());
                JOptionPane.showMessageDialog(null, "An error occurred when setting the timeout value or NAMEFMT 1:\n\n" + e.toString(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                succ = false;
              }
            }
            else
            {
              logger.severe("You are not authorised to use the command RSTLIB.");
              JOptionPane.showMessageDialog(null, "You are not authorised to use the command RSTLIB.", "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
              succ = false;
            }
          }
          else
          {
            logger.severe("You are not authorised to use the command RSTOBJ.");
            JOptionPane.showMessageDialog(null, "You are not authorised to use the command RSTOBJ.", "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
            succ = false;
          }
        }
        else
        {
          logger.severe("You are not authorised to use the command RST.");
          JOptionPane.showMessageDialog(null, "You are not authorised to use the command RST.", "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
          succ = false;
        }
      }
      else
      {
        logger.severe("You are not authorised to use the command CRTSAVF.");
        JOptionPane.showMessageDialog(null, "You are not authorised to use the command CRTSAVF.", "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
        succ = false;
      }
    }

    return succ;
  }

  /**
   * Copies a classpath resource to a temporary local file, uploads it to savePathOnTarget with
   * transferFile and deletes the local copy in finally, whether or not the upload worked. Returns
   * transferFile's result, or false after a dialog when local reading or writing throws.
   */
  private boolean transferResourceSave(String resourceFullName, String savePathOnTarget)
  {
    OutputStream os = null;
    InputStream is = null;
    File localSaveFile = null;
    logger.info("Start PutResSaveIntoSave.");
    boolean succ = false;
    try
    {
      localSaveFile = File.createTempFile("iinstall", ".savf");
      is = this.getClass().getResourceAsStream(resourceFullName);
      os = new FileOutputStream(localSaveFile);
      byte[] buf = new byte[1024];
      int len;
      // read returns -1 at end of stream, which ends the loop; the 1 KB buffer only limits the
      // chunk size.
      while ((len = is.read(buf)) > 0)
      {
        os.write(buf, 0, len);
      }
      // Closing before the upload makes sure the temporary file is complete; the second close in
      // finally has no effect on a closed stream.
      os.close();
      is.close();
      succ = transferFile(localSaveFile, savePathOnTarget);
    }
    catch (Exception e)
    {
      logger.severe("An error occurred loading of savefile: " + e.toString());
      JOptionPane.showMessageDialog(null, "An error occurred loading of savefile:\n\n" + e.toString(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
      // The finally block still runs after this return, so the temporary file is deleted on
      // failure too.
      return false;
    }
    finally
    {
      try
      {
        if (os != null)
        {
          os.close();
        }
        if (is != null)
        {
          is.close();
        }
        if (localSaveFile != null)
        {
          // Exceptions during cleanup are swallowed so they cannot replace the method's result.
          localSaveFile.delete();
        }
      }
      catch (Exception e)
      {
      }
    }

    logger.info("End PutResSaveIntoSave: " + succ);
    return succ;
  }

  /**
   * Uploads a local file to destinationFile over the session. The error dialog appears only when
   * storeFile reports failure and the reply code is not a positive completion; a false result with
   * a positive code is returned without a dialog. Exceptions, such as a missing local file, are
   * reported and give false.
   */
  private boolean transferFile(File sourceFile, String destinationFile)
  {
    logger.info("Start TransferFile.");
    boolean succ = false;
    try (InputStream is = new FileInputStream(sourceFile))
    {
      succ = ftpClient.storeFile(destinationFile, is);
      logger.info("Reply from FTP server: " + ftpClient.getReplyCode());
      if (!succ && !FTPReply.isPositiveCompletion(ftpClient.getReplyCode()))
      {
        logger.severe("Could not store file on host. FTP returned the message: " + ftpClient.getReplyString());
        JOptionPane.showMessageDialog(null, "Could not store file on host. FTP returned the message:\n\n" + ftpClient.getReplyString(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
      }
    }
    catch (Exception e)
    {
      logger.severe("An error occured while trying to transfer a file to host: " + e.toString());
      JOptionPane.showMessageDialog(null, "An error occured while trying to transfer a file to host:\n\n" + e.toString(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
    }
    logger.info("End TransferFile: " + succ);
    return succ;
  }

  /**
   * Restores one library-system object, or one file member, from its embedded save file into the
   * chosen library. It parses the path, makes sure the target library exists, checks whether the
   * object exists and applies existOption, then uploads the save file and runs RSTOBJ. Returns
   * true when the object was restored or RSTOBJ failed only with CPF3848; most failures show a
   * dialog, while cancelling a prompt returns false silently.
   */
  private boolean restoreObject(String objectPathName, boolean altNameFlag, String altName, int existOption, boolean createTargetFldr, String saveFileName, String savePathOnTarget, String aspName)
  {
    boolean succ = false;
    String result;
    logger.info("Start Restoreobj.");
    // The parse results are fields, so they are reset first and a previous object's member name
    // cannot carry over to this one.
    saveLibrary = "";
    objectName = "";
    objectType = "";
    memberName = "";
    logger.info("Start Extractobj.");
    // The path after "/QSYS.LIB/" is <library>.LIB/<object>.<type>, optionally followed by /<member>
    String[] pathParts = objectPathName.substring(10).toUpperCase().split("/");
    // Example: /QSYS.LIB/MYLIB.LIB/PGMA.PGM splits into MYLIB.LIB and PGMA.PGM, giving saveLibrary
    // MYLIB, objectName PGMA and objectType *PGM; /QSYS.LIB/MYLIB.LIB/SRC.FILE/MBR1.MBR also gives
    // memberName MBR1. A path with fewer than two parts, or an object part without a dot, throws
    // ArrayIndexOutOfBoundsException.
    saveLibrary = pathParts[0].split("\\.")[0];
    objectName = pathParts[1].split("\\.")[0];
    objectType = "*" + pathParts[1].split("\\.")[1];
    if (pathParts.length >= 3)
    {
      memberName = pathParts[2].split("\\.")[0];
    }
    logger.info("End Extractobj: " + saveLibrary + ", " + objectName + ", " + objectType + ", " + memberName);
    String libraryName;
    // With an alternate name the object goes into altName upper-cased; otherwise back into the
    // library it was saved from.
    libraryName = altNameFlag ? altName.toUpperCase() : saveLibrary;
    currentLibrary = libraryName;
    String sCmd = "QSYS/CHKOBJ %1 OBJTYPE(%2) AUT(*ALL)";
    // The library check runs through the helper with *ALL authority. On failure the reply text
    // decides: CPF9801 is handled as the library not existing, and any other text is reported as
    // an error.
    if (!executeCommand("QSYS/CHKOBJ %1 OBJTYPE(%2) AUT(*ALL)".replace("%1", "QSYS/" + libraryName).replace("%2", "*LIB")))
    {
      result = ftpClient.getLastResultString();
      if (result.indexOf("CPF9801") >= 0)
      {
        if (createTargetFldr)
        {
          // CRTLIB goes through executeCommand, whose CALL puts the whole command inside a quoted
          // parameter, so the quotes around the text are doubled.
          if (!executeCommand("QSYS/CRTLIB LIB(" + libraryName + ") Text(''Created by iInstall Reborn Installer'')"))
          {
            logger.severe("An error occured while creating library '" + libraryName + "': " + getReplyMessages());
            JOptionPane.showMessageDialog(null, "An error occured while creating library '" + libraryName + "':\n\n" + getReplyMessages(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
          }
          else
          {
            succ = true;
          }
        }
        else
        {
          logger.severe("The library '" + libraryName + "' does not exist. The object cannot be installed.");
          JOptionPane.showMessageDialog(null, "The library '" + libraryName + "' does not exist. The object cannot be installed.", "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);

        }
      }
      else
      {
        logger.severe("An error occured while testing for library existance: " + getReplyMessages());
        JOptionPane.showMessageDialog(null, "An error occured while testing for library existance:\n\n" + getReplyMessages(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
      }
    }
    else
    {
      succ = true;
    }
    if (!succ)
    {
      // The library is missing or could not be checked or created, and that was reported above
      logger.info("End Restoreobj: " + succ);
      return succ;
    }
    sCmd = "QSYS/CHKOBJ %1 OBJTYPE(%2) AUT(*ALL)";
    // Example: library NEWLIB and object PGMA of type *PGM give QSYS/CHKOBJ NEWLIB/PGMA
    // OBJTYPE(*PGM) AUT(*ALL), with MBR(name) added for a member. Success means the object already
    // exists; any failure is taken as absent and leads straight to the restore.
    sCmd = sCmd.replace("%1", libraryName + "/" + objectName).replace("%2", objectType);
    if (!memberName.isEmpty())
    {
      sCmd = sCmd + " MBR(" + memberName + ")";
    }
    if (executeCommand(sCmd))
    {
      switch (existOption)
      {
        // STOP refuses to replace an existing object or member and returns false after the
        // message.
        case OneObject.IFSEXISTSTOP:
          if (memberName.isEmpty())
          {
            logger.info("Dialog to user: The object '" + libraryName + "/" + objectName + " TYPE(" + objectType + ")' already exists.");
            JOptionPane.showMessageDialog(null, "The object '" + libraryName + "/" + objectName + " TYPE(" + objectType + ")' already exists.", "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
          }
          else
          {
            logger.info("Dialog to user: The file member '" + libraryName + "/" + objectName + " MBR(" + memberName + ")' already exists.");
            JOptionPane.showMessageDialog(null, "The file member '" + libraryName + "/" + objectName + " MBR(" + memberName + ")' already exists.", "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
          }
          succ = false;
          break;
        case OneObject.IFSEXISTCHANGENAME:
          // Repeats until the user cancels, giving false, or names a library that lacks the object
          // or is created now, giving true. A missing library without createTargetFldr, a library
          // that also holds the object, or an unexpected check error all return to the prompt,
          // prefilled with the last name entered.
          while (libraryName != null)
          {
            String libraryHint;
            if (createTargetFldr)
            {
              libraryHint = "(will be created if it does not exist)";
            }
            else
            {
              libraryHint = "(must exist)";
            }
            logger.info("Dialog to user : The library '" + libraryName + "' already contains the object '" + objectName + " TYPE(" + objectType + ")'.\n\nEnter a new library " + libraryHint + " to install into:");
            // showInputDialog returns null when cancelled, which the check below turns into false;
            // null also ends the while condition.
            libraryName = JOptionPane.showInputDialog("The library '" + libraryName + "' already contains the object '" + objectName + " TYPE(" + objectType + ")'.\n\nEnter a new library " + libraryHint + " to install into:", libraryName);
            logger.info("Reply from user: " + libraryName);
            if (libraryName == null)
            {
              succ = false;
              break;
            }
            sCmd = "QSYS/CHKOBJ %1 OBJTYPE(%2) AUT(*ALL)";
            if (!executeCommand(sCmd.replace("%1", "QSYS/" + libraryName).replace("%2", "*LIB")))
            {
              result = ftpClient.getLastResultString();
              if (result.indexOf("CPF9801") >= 0)
              {
                if (createTargetFldr)
                {
                  if (!executeCommand("QSYS/CRTLIB LIB(" + libraryName + ") Text(''Created by iInstall Reborn Installer'')"))
                  {
                    logger.severe("An error occured while creating library '" + libraryName + "': " + getReplyMessages());
                    JOptionPane.showMessageDialog(null, "An error occured while creating library '" + libraryName + "':\n\n" + getReplyMessages(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                    succ = false;
                    break;
                  }
                  else
                  {
                    succ = true;
                    break;
                  }
                }
                else
                {
                  logger.info("Dialog to user: The library '" + libraryName + "' does not exist.\n\nPlease enter the name of an existing library.");
                  JOptionPane.showMessageDialog(null, "The library '" + libraryName + "' does not exist.\n\nPlease enter the name of an existing library.", "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                }
              }
              else
              {
                // An unexpected failure with an empty reply returns to the prompt without a
                // dialog.
                if (!getReplyMessages().isEmpty())
                {
                  logger.severe("An error occured while testing for library existance:\n\n" + getReplyMessages());
                  JOptionPane.showMessageDialog(null, "An error occured while testing for library existance:\n\n" + getReplyMessages(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                }
              }
            }
            else
            {
              sCmd = "QSYS/CHKOBJ %1 OBJTYPE(%2) AUT(*ALL)";
              if (!executeCommand(sCmd.replace("%1", libraryName + "/" + objectName).replace("%2", objectType)))
              {
                result = ftpClient.getLastResultString();
                // In a library that exists, CPF9801 on the object check means the new library is
                // free for the object.
                if (result.indexOf("CPF9801") >= 0)
                {
                  succ = true;
                  break;
                }
                else
                {
                  logger.severe("An error occured while testing for object existance: " + getReplyMessages());
                  JOptionPane.showMessageDialog(null, "An error occured while testing for object existance:\n\n" + getReplyMessages(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                }
              }
            }
          }
          break;
        // OVERWRITE deletes the existing object only after the user clicks OK, and cancel returns
        // false. Types other than *FILE go straight to deletion.
        case OneObject.IFSEXISTOVERWRITE:
          int rplyOwrt;
          if (memberName.isEmpty())
          {
            logger.info("Dialog to user: The object '" + libraryName + "/" + objectName + " TYPE(" + objectType + ")' already exists on the host. The object will be overwritten when you click OK.");
            rplyOwrt = JOptionPane.showConfirmDialog(null, "The object '" + libraryName + "/" + objectName + " TYPE(" + objectType + ")' already exists on the host.\n\nThe object will be overwritten when you click OK.", "iInstall Reborn - Installer", JOptionPane.OK_CANCEL_OPTION);
          }
          else
          {
            logger.info("Dialog to user: The file member '" + libraryName + "/" + objectName + " MBR(" + memberName + ")' already exists on the host. The object will be overwritten when you click OK.");
            rplyOwrt = JOptionPane.showConfirmDialog(null, "The file member '" + libraryName + "/" + objectName + "(" + memberName + ")' already exists on the host.\n\nThe object will be overwritten when you click OK.", "iInstall Reborn - Installer", JOptionPane.OK_CANCEL_OPTION);
          }
          logger.info("Reply from user: " + rplyOwrt);
          if (rplyOwrt == JOptionPane.OK_OPTION)
          {
            boolean dltOK = false;
            // For files, CHKOBJ with MBR(*FIRST) decides the delete path. Success or CPF9815 sets
            // databaseFile. That leads to removing only the member, or for a whole file to listing
            // the logical files built over it and asking for confirmation.
            if (objectType.equals("*FILE"))
            {
              sCmd = "QSYS/CHKOBJ %1 OBJTYPE(%2) AUT(*ALL)";
              String sCmd1 = sCmd.replace("%1", libraryName + "/" + objectName).replace("%2", objectType);

              String sCmd2 = sCmd1 + " MBR(*FIRST)";

              String sCmd3;
              boolean databaseFile = false;
              boolean knownMessage = false;
              if (!executeCommand(sCmd2))
              {
                if (ftpClient.getLastResultString().indexOf("CPF9815") >= 0)
                {
                  databaseFile = true;
                  knownMessage = true;
                }
                // For CPD2168 the file is removed with ERASE on its QSYS.LIB path and dltOK stays
                // false, so the delete step below is skipped; if ERASE worked, succ keeps its
                // earlier true value and the restore still runs.
                if (ftpClient.getLastResultString().indexOf("CPD2168") >= 0)
                {
                  knownMessage = true;
                  if (!executeCommand("QSYS/ERASE OBJLNK(''\\QSYS.LIB\\" + libraryName + ".LIB\\" + objectName + ".FILE'')"))
                  {
                    logger.severe("An error occured while trying to delete device file '" + libraryName + "/" + objectName + " TYPE(" + objectType + ")':\n\n" + getReplyMessages());
                    JOptionPane.showMessageDialog(null, "An error occured while trying to delete device file '" + libraryName + "/" + objectName + " TYPE(" + objectType + ")':\n\n" + getReplyMessages(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                    succ = false;
                  }
                  dltOK = false;
                }
                // CPF9801 is accepted without action: databaseFile stays false, the delete is
                // skipped and the restore runs with succ still true.
                if (ftpClient.getLastResultString().indexOf("CPF9801") >= 0)
                {
                  knownMessage = true;
                }
                // Any other message ends the object with false.
                if (!knownMessage)
                {
                  logger.severe("An error occured while trying to check for object '" + libraryName + "/" + objectName + " TYPE(" + objectType + ")':\n\n" + getReplyMessages());
                  JOptionPane.showMessageDialog(null, "An error occured while trying to check for object '" + libraryName + "/" + objectName + " TYPE(" + objectType + ")':\n\n" + getReplyMessages(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                  succ = false;
                  dltOK = false;
                }
              }
              else
              {
                databaseFile = true;
              }
              if (databaseFile)
              {
                if (!memberName.isEmpty())
                {
                  // With a member named, only that member is removed later, so logical files are
                  // not looked up.
                  dltOK = true;
                }
                else
                {
                  // Ask the helper program for logical files built over the physical file
                  sCmd3 = "CALL QTEMP/IIRIHHCL ('%1' '%2' '%3' '%4')";
                  sCmd3 = sCmd3.replace("%1", "D").replace("%2", libraryName).replace("%3", objectName);
                  // This call goes directly on the session with the helper's D action, and its
                  // reply messages are shown as the logical file names; an empty reply means none,
                  // so deletion goes ahead without asking.
                  ftpClient.executeCommand(sCmd3);
                  String lfNames = getReplyMessages();
                  if (!lfNames.isEmpty())
                  {
                    logger.info("Dialog to user: The physical file '" + libraryName + "/" + objectName + "' that exists, have these *LF build over it:\n\n" + lfNames + "\n\nThey will be deleted in order to install the file.\n\nIf you are in doubt if that is ok");
                    rplyOwrt = JOptionPane.showConfirmDialog(null, "The physical file '" + libraryName + "/" + objectName + "' that exists, have these *LF build over it:\n\n" + lfNames + "\n\nThey will be deleted in order to install the file.\n\nIf you are in doubt if that is ok, contact your supplier.", "iInstall Reborn - Installer", JOptionPane.OK_CANCEL_OPTION);
                    if (rplyOwrt == JOptionPane.OK_OPTION)
                    {
                      dltOK = true;
                    }
                    else
                    {
                      dltOK = false;
                      succ = false;
                    }
                  }
                  else
                  {
                    dltOK = true;
                  }
                }
              }
            }
            else
            {
              dltOK = true;
            }
            if (dltOK)
            {
              String objName = objectName;
              String objType = objectType;
              String objMember = memberName;
              String objLibrary = libraryName;
              boolean deleted;
              logger.info("Start Deleteobj.");
              // A whole *FILE is removed by the helper's E action over the session, a member by
              // RMVM, and any other type by a DLT command built from the type.
              if (objType.equals("*FILE"))
              {
                if (objMember.isEmpty())
                {
                  sCmd = "CALL QTEMP/IIRIHHCL ('%1' '%2' '%3' '%4')";
                  sCmd = sCmd.replace("%1", "E").replace("%2", objLibrary).replace("%3", objName);
                  deleted = ftpClient.executeCommand(sCmd);
                }
                else
                {
                  sCmd = "RMVM FILE(" + objLibrary + "/" + objName + ") MBR(" + objMember + ")";
                  deleted = executeCommand(sCmd);
                }
              }
              else
              {
                if (objType.equals("*QRYDFN"))
                {
                  sCmd = "DLTQRY " + objLibrary + "/" + objName;
                }
                else if (objType.equals("*MODULE"))
                {
                  sCmd = "DLTMOD " + objLibrary + "/" + objName;
                }
                else
                {
                  // Example: *PGM gives DLTPGM NEWLIB/PGMA, because substring(1) drops the
                  // asterisk; *QRYDFN and *MODULE are handled above because their delete commands
                  // are DLTQRY and DLTMOD.
                  sCmd = "DLT" + objType.substring(1) + " " + objLibrary + "/" + objName;
                }
                deleted = executeCommand(sCmd);
              }
              logger.info("End Deleteobj: " + deleted);

              {
                // A failed delete stops the object; a successful one lets the restore go ahead.
                if (!deleted)
                {
                  logger.severe("An error occured while trying to delete object '" + libraryName + "/" + objectName + " TYPE(" + objectType + ")': " + getReplyMessages());
                  JOptionPane.showMessageDialog(null, "An error occured while trying to delete object '" + libraryName + "/" + objectName + " TYPE(" + objectType + ")':\n\n" + getReplyMessages(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                  succ = false;
                }
                else
                {
                  succ = true;
                }
              }
            }
          }
          else
          {
            succ = false;
          }
          break;
      }
    }
    else
    {
      // The object is absent, so it can be restored without asking.
      succ = true;
    }
    if (succ)
    {
      // The library may have been changed above
      currentLibrary = libraryName;
      // The embedded save file is chosen by the 1-based group and object positions, e.g.
      // /data/g2o3.savf for the third object of the second group, and goes to the same work save
      // file path used for every object.
      if (transferResourceSave("/data/g" + groupIndex + "o" + objectIndex + ".savf", savePathOnTarget))
      {
        progressState[0] = "50";
        // Example: 3 of 8 objects done gives 3 * 100 / 8 = 37 by integer division; multiplying
        // first keeps the percentage from truncating to 0.
        progressState[1] = Integer.toString(doneObjects * 100 / totalObjects);
        progressState[2] = currentLibrary;
        this.publish(new String[][] { progressState });
        // SAVLIB names the library the object was saved from and RSTLIB the target, which can
        // differ after an alternate name or a changed library; e.g. QSYS/RSTOBJ OBJ(PGMA)
        // OBJTYPE(*PGM) DEV(*SAVF) SAVF(WORK/IIRI1) SAVLIB(MYLIB) RSTLIB(NEWLIB).
        sCmd = "QSYS/RSTOBJ OBJ(" + objectName + ") OBJTYPE(" + objectType + ") DEV(*SAVF) SAVF(" + saveFileName + ") SAVLIB(" + saveLibrary + ") RSTLIB(" + libraryName + ")";
        if (!aspName.isEmpty())
        {
          sCmd += " RSTASP(" + aspName + ")";
        }
        if (!memberName.isEmpty())
        {
          // For a member, FILEMBR limits the restore to that member of the file.
          sCmd += " FILEMBR((*ALL (" + memberName + "))) MBROPT(*ALL)";
        }
        if (!executeCommand(sCmd))
        {
          // CPF3848 in the reply is shown as information and the object still counts as restored;
          // any other failure returns false.
          if ((result = getReplyMessages()).indexOf("CPF3848") >= 0)
          {
            logger.info("Security changes during restore: " + result);
            JOptionPane.showMessageDialog(null, "Security changes during restore:\n\n" + result, "iInstall Reborn - Installer", JOptionPane.INFORMATION_MESSAGE);
          }
          else
          {
            logger.severe("An error occured while restoring library: " + result);
            JOptionPane.showMessageDialog(null, "An error occured while restoring library:\n\n" + result, "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
            succ = false;
          }
        }
      }
      else
      {
        logger.severe("An error occured while transfering savefile to host: " + getReplyMessages());
        JOptionPane.showMessageDialog(null, "An error occured while transfering savefile to host:\n\n" + getReplyMessages(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
        succ = false;
      }
    }
    logger.info("End Restoreobj: " + succ);
    return succ;
  }

  /**
   * Restores one IFS folder from its embedded save file, optionally under another name in the same
   * parent. It probes the target with CHKOUT, applies existOption when the folder is already
   * there, then uploads the save file and runs RST with an *INCLUDE rename from the saved path to
   * the target. Returns true only after RST succeeds.
   */
  private boolean restoreIfsFolder(String objectPathName, boolean altNameFlag, String altName, int existOption, String savePathOnTarget)
  {
    boolean succ = false;
    logger.info("Start Restoreifsfolder.");
    String result;
    int slp;
    String folderName = "";
    String parentPath;
    boolean folderExists = false;
    // An alternate name replaces the last path segment: /home/app/data with altName data2 gives
    // /home/app/data2, and a path without '/' becomes altName alone.
    if (altNameFlag)
    {
      if ((slp = objectPathName.lastIndexOf("/")) >= 0)
      {
        folderName = objectPathName.substring(0, slp + 1);
        folderName += altName;
      }
      else
      {
        folderName = altName;
      }
    }
    else
    {
      folderName = objectPathName;
    }
    // CHKOUT serves as an existence probe: the code treats CPFA0A9 as not found, the free case,
    // and CPFA0DA as an existing folder, and reports CPFA09C as missing authority. A successful
    // check-out means a file holds the name.
    String sCmd = "QSYS/CHKOUT OBJ(''%1'')";
    if (!executeCommand(sCmd.replace("%1", folderName)))
    {
      result = ftpClient.getLastResultString();
      if (result.indexOf("CPFA0A9") >= 0)
      {
        succ = true;
      }
      else if (result.indexOf("CPFA0DA") >= 0)
      {
        succ = true;
        folderExists = true;
      }
      else if (result.indexOf("CPFA09C") >= 0)
      {
        logger.severe("The userprofile you have entered is not authorized to use the IFS folder '" + folderName + "'.");
        JOptionPane.showMessageDialog(null, "The userprofile you have entered is not authorized to use the IFS folder '" + folderName + "'.", "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
      }
      else
      {
        logger.severe("An error occured while testing for folder existance: " + getReplyMessages());
        JOptionPane.showMessageDialog(null, "An error occured while testing for folder existance:\n\n" + getReplyMessages(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
      }
    }
    else
    {
      // The check-out just taken is released with CHKIN before reporting, so the file does not
      // stay checked out; either way the method ends with false.
      sCmd = "QSYS/CHKIN OBJ(''%1'')";
      if (!executeCommand(sCmd.replace("%1", folderName)))
      {
        logger.severe("An error occured releasing lock on the IFS object:\n\n" + folderName + "\n\nThe error is: " + getReplyMessages());
        JOptionPane.showMessageDialog(null, "An error occured releasing lock on the IFS object:\n\n" + folderName + "\n\nThe error is:\n\n" + getReplyMessages(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
      }
      else
      {
        logger.severe("An object with the name: " + folderName + " Exists and it is a file. It cannot be replaced by a folder.");
        JOptionPane.showMessageDialog(null, "An object with the name:\n\n" + folderName + "\n\nExists and it is a file. It cannot be replaced by a folder.", "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
      }
    }
    // For an existing folder succ is reset, so only an option that clears the way can set it true
    // again.
    if (succ && folderExists)
    {
      succ = false;
      switch (existOption)
      {
        case OneObject.IFSEXISTSTOP:
          logger.info("Dialog to user: The folder: " + folderName + " Already exists.");
          JOptionPane.showMessageDialog(null, "The folder:\n\n" + folderName + "\n\nAlready exists.", "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
          break;
        case OneObject.IFSEXISTCHANGENAME:
          // parentPath holds the parent path with its trailing '/', and each name the user enters
          // is appended to it.
          if ((slp = folderName.lastIndexOf("/")) >= 0)
          {
            parentPath = folderName.substring(0, slp + 1);
          }
          else
          {
            parentPath = altName;
          }
          // The prompt starts from altName and each entry is checked under parentPath, e.g.
          // parentPath /home/app/ and entry data3 give /home/app/data3.
          String newFolderName = altName;
          while (newFolderName != null)
          {
            logger.info("Dialog to user: The folder '" + newFolderName + "' already exists in path: " + parentPath + " Enter a new name for it:");
            newFolderName = JOptionPane.showInputDialog("The folder '" + newFolderName + "' already exists in path:\n\n" + parentPath + "\n\nEnter a new name for it:", newFolderName);
            logger.info("Reply from user: " + newFolderName);
            if (newFolderName != null)
            {
              sCmd = "QSYS/CHKOUT OBJ(''%1'')";
              folderName = parentPath + newFolderName;
              if (!executeCommand(sCmd.replace("%1", folderName)))
              {
                // CPFA0A9 ends the loop with true; CPFA0DA, an existing folder, returns to the
                // prompt silently; other messages are reported and return to the prompt.
                result = ftpClient.getLastResultString();
                if (result.indexOf("CPFA0A9") >= 0)
                {
                  succ = true;
                  break;
                }
                else if (result.indexOf("CPFA0DA") < 0)
                {
                  if (result.indexOf("CPFA09C") >= 0)
                  {
                    logger.severe("The userprofile you have entered is not authorized to use the IFS folder '" + folderName + "'.");
                    JOptionPane.showMessageDialog(null, "The userprofile you have entered is not authorized to use the IFS folder '" + folderName + "'.", "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                  }
                  else
                  {
                    logger.severe("An error occured while testing for folder existance: " + getReplyMessages());
                    JOptionPane.showMessageDialog(null, "An error occured while testing for folder existance:\n\n" + getReplyMessages(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                  }
                }
              }
              else
              {
                // A successful check-out means a file uses that name; it is released and reported,
                // and the prompt repeats.
                sCmd = "QSYS/CHKIN OBJ(''%1'')";
                if (!executeCommand(sCmd.replace("%1", folderName)))
                {
                  logger.severe("An error occured releasing lock on the IFS object: " + folderName + "The error is: " + getReplyMessages());
                  JOptionPane.showMessageDialog(null, "An error occured releasing lock on the IFS object:\n\n" + folderName + "\n\nThe error is:\n\n" + getReplyMessages(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                }
                else
                {
                  logger.severe("An object with the name: " + folderName + " Exists and it is a file. It cannot be replaced by a folder.");
                  JOptionPane.showMessageDialog(null, "An object with the name:\n\n" + folderName + "\n\nExists and it is a file. It cannot be replaced by a folder.", "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                }
              }
            }
          }
          break;
        case OneObject.IFSEXISTOVERWRITE:
          logger.info("Dialog to user: The folder: " + folderName + " Already exists on the host. The folder will be overwritten when you click OK.");
          int rplyOwrt = JOptionPane.showConfirmDialog(null, "The folder:\n\n" + folderName + "\n\nAlready exists on the host.\n\nThe folder will be overwritten when you click OK.", "iInstall Reborn - Installer", JOptionPane.OK_CANCEL_OPTION);
          logger.info("Reply from user: " + rplyOwrt);
          if (rplyOwrt == JOptionPane.OK_OPTION)
          {
            // RD with RMVLNK(*YES) removes the folder together with the links inside it before the
            // restore; a failure returns false.
            sCmd = "QSYS/RD DIR(''%1'') RMVLNK(*YES)";
            sCmd = sCmd.replace("%1", folderName);
            if (!executeCommand(sCmd))
            {
              logger.severe("An error occured while trying to delete folder " + folderName + " The error is: " + getReplyMessages());
              JOptionPane.showMessageDialog(null, "An error occured while trying to delete folder\n\n" + folderName + "\n\nThe error is:\n\n" + getReplyMessages(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
            }
            else
            {
              succ = true;
            }
          }
          break;
      }
    }
    if (succ)
    {
      // progressState[2] is not changed here, so the status text keeps the last library.
      succ = false;
      if (transferResourceSave("/data/g" + groupIndex + "o" + objectIndex + ".savf", savePathOnTarget))
      {
        progressState[0] = "50";
        progressState[1] = Integer.toString(doneObjects * 100 / totalObjects);
        this.publish(new String[][] { progressState });
        // Example: DEV /QSYS.LIB/WORK.LIB/IIRI1.FILE, saved path /home/app/data and target
        // /home/app/data2 restore the saved folder under the new name; the quotes are doubled for
        // the helper call.
        sCmd = "QSYS/RST DEV(''%1'') OBJ((''%2'' *INCLUDE ''%3''))";
        sCmd = sCmd.replace("%1", savePathOnTarget).replace("%2", objectPathName).replace("%3", folderName);
        if (!executeCommand(sCmd))
        {
          logger.severe("An error occured while restoring folder: " + getReplyMessages());
          JOptionPane.showMessageDialog(null, "An error occured while restoring folder:\n\n" + getReplyMessages(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
        }
        else
        {
          succ = true;
        }
      }
      else
      {
        logger.severe("An error occured while transfering savefile to host: " + getReplyMessages());
        JOptionPane.showMessageDialog(null, "An error occured while transfering savefile to host:\n\n" + getReplyMessages(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
      }
    }
    logger.info("End Restoreifsfolder: " + succ);
    return succ;
  }

  /**
   * Restores one IFS stream object into its folder, or into a sibling folder named by altName. It
   * makes sure the folder exists, creating it with MD when createTargetFldr is set, checks whether
   * the object is already there, applies existOption, then uploads the save file and runs RST
   * renaming the saved path to folder/object. Returns true only after RST succeeds.
   */
  private boolean restoreIfsObject(String objectPathName, boolean altNameFlag, String altName, int existOption, boolean createTargetFldr, String savePathOnTarget)
  {
    boolean succ = false;
    String sCmd;
    String result;
    int slp;
    String folderName = "";
    String parentPath = "";
    // Shadows the objectName field, which this method leaves untouched.
    String objectName = "";
    boolean folderExists = false;
    boolean objectExists = false;
    logger.info("Start Restoreifsobj.");
    // Example: /home/app/cfg.txt gives folderName /home/app and objectName cfg.txt; a path without
    // '/' leaves both empty.
    if ((slp = objectPathName.lastIndexOf("/")) >= 0)
    {
      folderName = objectPathName.substring(0, slp);
      objectName = objectPathName.substring(slp + 1);
    }
    // An alternate name replaces the folder's last segment: /home/app with altName app2 gives
    // /home/app2.
    if (altNameFlag)
    {
      if ((slp = folderName.lastIndexOf("/")) >= 0)
      {
        folderName = folderName.substring(0, slp + 1);
        folderName += altName;
      }
      else
      {
        folderName = altName;
      }
    }
    sCmd = "QSYS/CHKOUT OBJ(''%1'')";
    // Same probe as for folders: CPFA0A9 means the folder still has to be created, CPFA0DA means
    // it exists, and a successful check-out means the name belongs to a file.
    if (!executeCommand(sCmd.replace("%1", folderName)))
    {
      result = ftpClient.getLastResultString();
      if (result.indexOf("CPFA0A9") >= 0)
      {
        succ = true;
      }
      else if (result.indexOf("CPFA0DA") >= 0)
      {
        succ = true;
        folderExists = true;
      }
      else if (result.indexOf("CPFA09C") >= 0)
      {
        logger.severe("The userprofile you have entered is not authorized to use the IFS folder '" + folderName + "'.");
        JOptionPane.showMessageDialog(null, "The userprofile you have entered is not authorized to use the IFS folder '" + folderName + "'.", "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
      }
      else
      {
        logger.severe("An error occured while testing for folder existance: " + getReplyMessages());
        JOptionPane.showMessageDialog(null, "An error occured while testing for folder existance:\n\n" + getReplyMessages(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
      }
    }
    else
    {
      sCmd = "QSYS/CHKIN OBJ(''%1'')";
      if (!executeCommand(sCmd.replace("%1", folderName)))
      {
        logger.severe("An error occured releasing lock on the IFS object: " + folderName + " The error is: " + getReplyMessages());
        JOptionPane.showMessageDialog(null, "An error occured releasing lock on the IFS object:\n\n" + folderName + "\n\nThe error is:\n\n" + getReplyMessages(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
      }
      else
      {
        logger.severe("The folder to install into: " + folderName + " is an object, that is NOT a folder.");
        JOptionPane.showMessageDialog(null, "The folder to install into:\n\n" + folderName + "\n\nis an object, that is NOT a folder.", "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
      }
    }
    // A missing folder is created with MD only when createTargetFldr is set; otherwise the object
    // fails.
    if (succ && !(folderExists))
    {
      succ = false;
      if (createTargetFldr)
      {
        sCmd = "QSYS/MD DIR(''%1'')";
        sCmd = sCmd.replace("%1", folderName);
        if (!executeCommand(sCmd))
        {
          logger.severe("An error occurred while creating the folder " + folderName + " The error(s) is(are)" + getReplyMessages());
          JOptionPane.showMessageDialog(null, "An error occurred while creating the folder\n\n" + folderName + "\n\nThe error(s) is(are)" + getReplyMessages(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
        }
        else
        {
          succ = true;
        }
      }
      else
      {
        logger.severe("The folder " + folderName + " does not exist.");
        JOptionPane.showMessageDialog(null, "The folder\n\n" + folderName + "\n\ndoes not exist.", "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
      }
    }
    if (succ)
    {
      succ = false;
      sCmd = "QSYS/CHKOUT OBJ(''%1'')";
      // A successful check-out of folder/object marks the object as existing, and any failure is
      // taken as absent. A failed CHKIN is reported but succ stays true, so the existing object
      // still goes through existOption.
      if (executeCommand(sCmd.replace("%1", folderName + "/" + objectName)))
      {
        objectExists = true;
        succ = true;
        sCmd = "QSYS/CHKIN OBJ(''%1'')";
        if (!executeCommand(sCmd.replace("%1", folderName + "/" + objectName)))
        {
          logger.severe("An error occured releasing lock on the IFS object: " + folderName + " The error is: " + getReplyMessages());
          JOptionPane.showMessageDialog(null, "An error occured releasing lock on the IFS object:\n\n" + folderName + "\n\nThe error is:\n\n" + getReplyMessages(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
        }
      }
      else
      {
        succ = true;
      }
    }
    if (succ && objectExists)
    {
      succ = false;
      switch (existOption)
      {
        case OneObject.IFSEXISTSTOP:
          logger.info("Dialog to user: The object: " + folderName + "/" + objectName + " Already exists.");
          JOptionPane.showMessageDialog(null, "The object:\n\n" + folderName + "/" + objectName + "\n\nAlready exists.", "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
          break;
        // The user names a new sub-folder of parentPath to install into. A missing folder is
        // accepted once MD creates it, and without createTargetFldr the prompt simply repeats; an
        // existing folder is accepted if it lacks the object. Cancel leaves succ false.
        case OneObject.IFSEXISTCHANGENAME:
          if ((slp = folderName.lastIndexOf("/")) >= 0)
          {
            parentPath = folderName.substring(0, slp + 1);
          }
          else
          {
            parentPath = altName;
          }
          String newFolderName = altName;
          while (newFolderName != null)
          {
            logger.info("Dialog to user: The folder '" + newFolderName + "' in path: " + parentPath + " Already contains an object called '" + objectName + "'. Enter a new sub-folder name to install into:");
            newFolderName = JOptionPane.showInputDialog("The folder '" + newFolderName + "' in path:\n\n" + parentPath + "\n\nalready contains an object called '" + objectName + "'.\n\nEnter a new sub-folder name to install into:", newFolderName);
            logger.info("Reply from user: " + newFolderName);
            if (newFolderName != null)
            {
              sCmd = "QSYS/CHKOUT OBJ(''%1'')";
              folderName = parentPath + newFolderName;
              if (!executeCommand(sCmd.replace("%1", folderName)))
              {
                result = ftpClient.getLastResultString();
                if (result.indexOf("CPFA0A9") >= 0)
                {
                  if (createTargetFldr)
                  {
                    sCmd = "QSYS/MD DIR(''%1'')";
                    sCmd = sCmd.replace("%1", folderName);
                    if (!executeCommand(sCmd))
                    {
                      logger.severe("An error occurred while creating the folder " + folderName + " The error(s) is(are)" + getReplyMessages());
                      JOptionPane.showMessageDialog(null, "An error occurred while creating the folder\n\n" + folderName + "\n\nThe error(s) is(are)" + getReplyMessages(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                    }
                    else
                    {
                      succ = true;
                      break;
                    }
                  }
                }
                else if (result.indexOf("CPFA0DA") >= 0)
                {
                  sCmd = "QSYS/CHKOUT OBJ(''%1'')";
                  // Inside an existing folder the object check repeats the probe: success means
                  // the object is there, so its lock is released and the prompt repeats; CPFA0A9
                  // accepts the folder; an unexpected message or a failed release ends the loop
                  // with false.
                  if (executeCommand(sCmd.replace("%1", folderName + "/" + objectName)))
                  {
                    sCmd = "QSYS/CHKIN OBJ(''%1'')";
                    if (!executeCommand(sCmd.replace("%1", folderName + "/" + objectName)))
                    {
                      logger.severe("An error occured releasing lock on the IFS object: " + folderName + " The error is: " + getReplyMessages());
                      JOptionPane.showMessageDialog(null, "An error occured releasing lock on the IFS object:\n\n" + folderName + "\n\nThe error is:\n\n" + getReplyMessages(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                      break;
                    }
                  }
                  else
                  {
                    result = ftpClient.getLastResultString();
                    if (result.indexOf("CPFA0A9") >= 0)
                    {
                      succ = true;
                      break;
                    }
                    else if (result.indexOf("CPFA0DA") < 0)
                    {
                      logger.severe("An error occured while testing for folder existance: " + getReplyMessages());
                      JOptionPane.showMessageDialog(null, "An error occured while testing for folder existance:\n\n" + getReplyMessages(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                      break;
                    }
                  }
                }
                else if (result.indexOf("CPFA09C") >= 0)
                {
                  logger.severe("The userprofile you have entered is not authorized to use the IFS folder '" + folderName + "'.");
                  JOptionPane.showMessageDialog(null, "The userprofile you have entered is not authorized to use the IFS folder '" + folderName + "'.", "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                }
                else
                {
                  logger.severe("An error occured while testing for folder existance: " + getReplyMessages());
                  JOptionPane.showMessageDialog(null, "An error occured while testing for folder existance:\n\n" + getReplyMessages(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                }
              }
              else
              {
                sCmd = "QSYS/CHKIN OBJ(''%1'')";
                if (!executeCommand(sCmd.replace("%1", folderName)))
                {
                  logger.severe("An error occured releasing lock on the IFS object: " + folderName + " The error is: " + getReplyMessages());
                  JOptionPane.showMessageDialog(null, "An error occured releasing lock on the IFS object:\n\n" + folderName + "\n\nThe error is:\n\n" + getReplyMessages(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                }
                else
                {
                  logger.severe("An object with the name: " + folderName + " Exists and it is a file. It cannot be replaced by a folder.");
                  JOptionPane.showMessageDialog(null, "An object with the name:\n\n" + folderName + "\n\nExists and it is a file. It cannot be replaced by a folder.", "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                }
              }
            }
          }
          break;
        case OneObject.IFSEXISTOVERWRITE:
          logger.info("Dialog to user: The object: " + folderName + "/" + objectName + " Already exists on the host. The object will be overwritten when you click OK.");
          int rplyOwrt = JOptionPane.showConfirmDialog(null, "The object:\n\n" + folderName + "/" + objectName + "\n\nAlready exists on the host.\n\nThe object will be overwritten when you click OK.", "iInstall Reborn - Installer", JOptionPane.OK_CANCEL_OPTION);
          logger.info("Reply from user: " + rplyOwrt);
          if (rplyOwrt == JOptionPane.OK_OPTION)
          {
            // RMVLNK removes the existing object so RST can put the saved one in its place; e.g.
            // /home/app and cfg.txt give the link /home/app/cfg.txt.
            sCmd = "QSYS/RMVLNK OBJLNK(''%1/%2'')";
            sCmd = sCmd.replace("%1", folderName).replace("%2", objectName);
            if (!executeCommand(sCmd))
            {
              logger.severe("An error occured while trying to delete object: " + folderName + "/" + objectName + " The error is: " + getReplyMessages());
              JOptionPane.showMessageDialog(null, "An error occured while trying to delete object:\n\n" + folderName + "/" + objectName + "\n\nThe error is:\n\n" + getReplyMessages(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
            }
            else
            {
              succ = true;
            }
          }
          break;
      }
    }
    if (succ)
    {
      succ = false;
      if (transferResourceSave("/data/g" + groupIndex + "o" + objectIndex + ".savf", savePathOnTarget))
      {
        progressState[0] = "50";
        progressState[1] = Integer.toString(doneObjects * 100 / totalObjects);
        this.publish(new String[][] { progressState });
        // The saved path is restored as folderName/objectName, which differs from the saved path
        // when the folder was renamed.
        sCmd = "QSYS/RST DEV(''%1'') OBJ((''%2'' *INCLUDE ''%3/%4''))";
        sCmd = sCmd.replace("%1", savePathOnTarget).replace("%2", objectPathName).replace("%3", folderName).replace("%4", objectName);
        if (!executeCommand(sCmd))
        {
          logger.severe("An error occured while restoring folder: " + getReplyMessages());
          JOptionPane.showMessageDialog(null, "An error occured while restoring folder:\n\n" + getReplyMessages(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
        }
        else
        {
          succ = true;
        }
      }
      else
      {
        logger.severe("An error occured while transfering savefile to host: " + getReplyMessages());
        JOptionPane.showMessageDialog(null, "An error occured while transfering savefile to host:\n\n" + getReplyMessages(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
      }
    }
    logger.info("End Restoreifsobj: " + succ);
    return succ;

  }

  /**
   * Returns the library name of a library path: /QSYS.LIB/MYLIB.LIB becomes MYLIB.LIB after
   * dropping the 10-character prefix and upper-casing, then MYLIB after dropping the 4-character
   * suffix. A path shorter than 14 characters throws StringIndexOutOfBoundsException.
   */
  private String extractLibrary(String objectPathName)
  {
    logger.info("Start Extractlib.");
    String result = objectPathName.substring(10).toUpperCase();
    result = result.substring(0, result.length() - 4);
    logger.info("End Extractlib: " + result);
    return result;
  }

  // Runs a command through the helper program in QTEMP; the command is passed with a three-digit length prefix
  private boolean executeCommand(String command)
  {
    logger.info("Start Executecmdhh.");
    boolean succ = false;
    // Example: DLTF WORK/IIRI1 has 15 characters, so parameters becomes 015DLTF WORK/IIRI1
    // followed by seven blanks and an asterisk, and that string is the fourth parameter of a
    // helper call with action C.
    String parameters = "%1%4       *";
    String sCmd = "CALL QTEMP/IIRIHHCL ('%1' '%2' '%3' '%4')";
    // %03d pads to three digits, e.g. 7 becomes 007; a command of 1000 characters or more gets a
    // longer prefix. The length counts the text as passed, so each doubled quote adds two.
    String lenStr = String.format("%03d", command.length());
    // The command is inserted last in both templates, so a %1 inside the command text is never
    // replaced.
    parameters = parameters.replace("%1", lenStr).replace("%4", command);
    sCmd = sCmd.replace("%1", "C").replace("%4", parameters);
    succ = ftpClient.executeCommand(sCmd);
    logger.info("End Executecmdhh: " + succ);
    return succ;
  }

  // Messages follow "**" as a three-digit count, then each message as a three-digit length and its text
  private String getReplyMessages()
  {
    int indx;
    String result = "";
    String replyStr = ftpClient.getLastResultString();
    logger.info("Start FormatReplyStrings.");
    // Example: a reply containing **002005HELLO003BYE gives count 2, then HELLO and BYE, returned
    // as HELLO, a newline, BYE with no newline after the last one. A count of 000 gives an empty
    // string, which callers test to skip empty dialogs; without ** the raw reply is returned
    // unchanged.
    if ((indx = replyStr.indexOf("**")) >= 0)
    {
      indx += 2;
      // Non-numeric digits throw NumberFormatException and a length past the reply's end throws
      // StringIndexOutOfBoundsException; neither is caught here.
      int numMsg = Integer.parseInt(replyStr.substring(indx, indx + 3));
      indx += 3;
      while (numMsg > 0)
      {
        int msgLen = Integer.parseInt(replyStr.substring(indx, indx + 3));
        indx += 3;
        result += replyStr.substring(indx, indx + msgLen);
        if (numMsg > 1)
        {
          result += "\n";
        }
        indx += msgLen;
        numMsg--;
      }
      logger.info("End FormatReplyStrings: " + result);
      return result;
    }
    logger.info("End FormatReplyStrings: " + replyStr);
    return replyStr;
  }

  /**
   * Runs the whole install on the worker thread in a fixed order: connect, create the work save
   * file, restore the helper into QTEMP, count the selected objects, install them group by group,
   * delete the work save file, then run the end command only if nothing aborted. Every return path
   * disconnects the session first.
   */
  @Override
  protected final Object doInBackground()
  {
    logger.info("Started install thread.");
    int indx;
    boolean succ = false;
    String result;
    // The first publish shows 0, 0 and an empty status before connecting.
    publish(new String[][] { progressState });
    if (!connectToHost())
    {
      logger.severe("Installation has been terminated.");
      JOptionPane.showMessageDialog(null, "Installation has been terminated", "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
      ftpClient.disconnect();
      return 0;
    }
    String saveFileName = "";
    String savePathOnTarget = "";
    // Save file names are tried from IIRI1 up to IIRI99 in workLibrary, and the first CRTSAVF that
    // succeeds wins; e.g. if IIRI1 cannot be created, IIRI2 is tried next.
    indx = 1;

    String sCmd;
    logger.info("Start build Savefile.");
    while (!(succ || (indx >= 100)))
    {
      saveFileName = workLibrary + "/IIRI" + indx;
      // CRTSAVF goes directly on the session because the helper is not in QTEMP yet, so its quotes
      // are single, unlike commands wrapped by executeCommand.
      sCmd = "QSYS/CRTSAVF " + saveFileName + " TEXT('Savefile for iInstall Reborn Installer')";
      if (!ftpClient.executeCommand(sCmd))
      {
        indx++;
      }
      else
      {
        succ = true;
      }
    }
    logger.info("End build Savefile: " + saveFileName);
    // After 99 failed names the install stops.
    if (!succ)
    {
      logger.severe("Could not build a savefile on IBM i. Installation has been terminated.");
      JOptionPane.showMessageDialog(null, "Could not build a savefile on IBM i.\n\nInstallation has been terminated", "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
      ftpClient.disconnect();
      ftpClient = null;
      return 0;
    }
    // Example: workLibrary WORK and saveFileName WORK/IIRI2 give /QSYS.LIB/WORK.LIB/IIRI2.FILE,
    // the upload target for every save file in this run.
    savePathOnTarget = "/QSYS.LIB/" + workLibrary + ".LIB" + saveFileName.substring(saveFileName.lastIndexOf("/")) + ".FILE";
    succ = false;
    logger.info("Start XferRestHlpPgm.");
    if (transferResourceSave("/data/iirihost.savf", savePathOnTarget))
    {
      // Every object of the helper save file is restored into QTEMP, which belongs to this
      // session's server job, so the helper has to be restored on each run before any
      // executeCommand call.
      sCmd = "QSYS/RSTOBJ *ALL DEV(*SAVF) SAVF(" + saveFileName + ") SAVLIB(IIRIHOST) RSTLIB(QTEMP)";
      if (ftpClient.executeCommand(sCmd))
      {
        succ = true;
      }
      else
      {
        logger.severe("An error occurred during restore of helper programs: " + ftpClient.getLastResultString());
        JOptionPane.showMessageDialog(null, "An error occurred during restore of helper programs:\n\n" + ftpClient.getLastResultString(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
      }
    }
    logger.info("End XferRestHlpPgm: " + succ);
    // Without the helper no later command can run, so the install stops here.
    if (!succ)
    {
      logger.severe("Could not build a savefile on IBM i. Installation has been terminated.");
      JOptionPane.showMessageDialog(null, "Could not build a savefile on IBM i.\n\nInstallation has been terminated", "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
      ftpClient.disconnect();
      ftpClient = null;
      return 0;
    }
    totalObjects = 0;
    doneObjects = 0;
    groupIndex = 0;
    // The model is read by position, so its entries must line up with groupList; with selectAll
    // set, getElementAt is never called.
    ListModel cbListModel = groupCheckList.getModel();
    for (OneGroup group : (List<OneGroup>) distObject.groupList)
    {
      if (selectAll || ((JCheckBox) cbListModel.getElementAt(groupIndex)).isSelected())
      {
        // Counting first makes totalObjects the denominator for every percentage; it is above zero
        // whenever the inner loop body runs, because that body runs only for objects of groups
        // selected by the same test.
        totalObjects += group.objlist.size();
      }
      groupIndex++;
    }
    publish(new String[][] { progressState });
    // aborted is cleared before the loop; any failing restore sets it, and both loops check it
    // before the next object or group.
    aborted = false;
    groupIndex = 0;
    for (OneGroup group : (List<OneGroup>) distObject.groupList)
    {
      if (aborted)
      {
        break;
      }
      // groupIndex is incremented before use, so it is 1-based inside the loop and the checkbox is
      // read at groupIndex - 1.
      groupIndex++;
      if (selectAll || ((JCheckBox) cbListModel.getElementAt(groupIndex - 1)).isSelected())
      {
        objectIndex = 0;
        for (OneObject object : group.objlist)
        {
          if (aborted)
          {
            break;
          }
          // Step 10 marks the start of an object, the restore code sets 50 after the upload, and
          // 100 follows once the object ends.
          progressState[0] = "10";
          progressState[1] = Integer.toString(doneObjects * 100 / totalObjects);
          progressState[2] = currentLibrary;
          publish(new String[][] { progressState });
          // objectIndex is 1-based, so the first object of the first group uses /data/g1o1.savf.
          objectIndex++;
          // A folder-type object under /QSYS.LIB ending in .LIB is a whole library restored here;
          // any other /QSYS.LIB path goes to restoreObject, other folders to restoreIfsFolder and
          // other files to restoreIfsObject. Objects of any other type are only counted as done.
          if (object.getObjType() == OneObject.IFSFOLDER)
          {

            // The prefix test ignores case and first checks for 9 characters so substring cannot
            // throw.
            if ((object.getObjPath().length() >= 9) && object.getObjPath().substring(0, 9).toUpperCase().equals("/QSYS.LIB"))
            {
              String fileExt = object.getObjPath().substring(object.getObjPath().lastIndexOf('.'));
              if (fileExt.toUpperCase().equals(".LIB"))
              {
                String objectPathName = object.getObjPath();
                boolean altNameFlag = object.isObjInstallAltPath();
                String altName = object.getObjInstallPathName();
                int existOption = object.getObjExistOpt();
                boolean libRestored = false;
                logger.info("Start RestoreLib.");
                // The target is the upper-cased alternate name or the library taken from the path.
                String libraryName = altNameFlag ? altName.toUpperCase() : extractLibrary(objectPathName);
                currentLibrary = libraryName;
                sCmd = "QSYS/CHKOBJ %1 OBJTYPE(%2) AUT(*ALL)";
                // CPF9801 means the target library is free to restore into; any other failure is
                // reported and aborts.
                if (!executeCommand(sCmd.replace("%1", "QSYS/" + libraryName).replace("%2", "*LIB")))
                {
                  result = ftpClient.getLastResultString();
                  if (result.indexOf("CPF9801") >= 0)
                  {
                    libRestored = true;
                  }
                  else
                  {
                    logger.severe("An error occured while testing for library existance: " + getReplyMessages());
                    JOptionPane.showMessageDialog(null, "An error occured while testing for library existance:\n\n" + getReplyMessages(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                  }
                }
                else
                {
                  // For an existing library, STOP reports and aborts, CHANGENAME asks for a new
                  // name until a free one or cancel, and OVERWRITE deletes the library with DLTLIB
                  // after OK.
                  switch (existOption)
                  {
                    case OneObject.IFSEXISTSTOP:
                      logger.info("Dialog to user: The library '" + libraryName + "' already exists.");
                      JOptionPane.showMessageDialog(null, "The library '" + libraryName + "' already exists.", "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                      break;
                    case OneObject.IFSEXISTCHANGENAME:

                      // A name that also exists returns to the prompt; an unexpected error with a
                      // non-empty reply is shown before the prompt repeats. Cancel leaves
                      // libRestored false.
                      while (libraryName != null)
                      {
                        logger.info("Dialog to user: The library '" + libraryName + "' already exists.\n\nEnter a new name for it.");
                        libraryName = JOptionPane.showInputDialog("The library '" + libraryName + "' already exists.\n\nEnter a new name for it:", libraryName);
                        if (libraryName == null)
                        {
                          break;
                        }
                        logger.info("User reply: " + libraryName);
                        sCmd = "QSYS/CHKOBJ %1 OBJTYPE(%2) AUT(*ALL)";
                        if (!executeCommand(sCmd.replace("%1", "QSYS/" + libraryName).replace("%2", "*LIB")))
                        {
                          result = ftpClient.getLastResultString();
                          if (result.indexOf("CPF9801") >= 0)
                          {
                            currentLibrary = libraryName;
                            libRestored = true;
                            break;
                          }
                          else
                          {
                            if (!getReplyMessages().isEmpty())
                            {
                              logger.severe("An error occured while testing for library existance: " + getReplyMessages());
                              JOptionPane.showMessageDialog(null, "An error occured while testing for library existance:\n\n" + getReplyMessages(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                            }
                          }
                        }
                      }
                      break;
                    case OneObject.IFSEXISTOVERWRITE:
                      logger.info("Dialog to user: The library '" + libraryName + "' already exists on the host. The library will be overwritten when you click OK.");
                      int rplyOwrt = JOptionPane.showConfirmDialog(null, "The library '" + libraryName + "' already exists on the host.\n\nThe library will be overwritten when you click OK.", "iInstall Reborn - Installer", JOptionPane.OK_CANCEL_OPTION);
                      if (rplyOwrt == JOptionPane.OK_OPTION)
                      {
                        logger.info("User reply: OK");
                        // DLTLIB removes the existing library so RSTLIB can recreate it; cancel
                        // leaves libRestored false, which aborts.
                        if (!executeCommand("QSYS/DLTLIB " + libraryName))
                        {
                          logger.severe("An error occured while trying to delete library '" + libraryName + "': " + getReplyMessages());
                          JOptionPane.showMessageDialog(null, "An error occured while trying to delete library '" + libraryName + "':\n\n" + getReplyMessages(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                        }
                        else
                        {
                          libRestored = true;
                        }
                      }
                      break;
                  }
                }
                if (libRestored)
                {
                  if (transferResourceSave("/data/g" + groupIndex + "o" + objectIndex + ".savf", savePathOnTarget))
                  {
                    progressState[0] = "50";
                    progressState[1] = Integer.toString(doneObjects * 100 / totalObjects);
                    progressState[2] = currentLibrary;
                    this.publish(new String[][] { progressState });
                    // SAVLIB is the library named in the path and RSTLIB the chosen target; e.g.
                    // path /QSYS.LIB/MYLIB.LIB restored as NEWLIB gives QSYS/RSTLIB DEV(*SAVF)
                    // SAVF(WORK/IIRI1) SAVLIB(MYLIB) RSTLIB(NEWLIB).
                    sCmd = "QSYS/RSTLIB DEV(*SAVF) SAVF(" + saveFileName + ") SAVLIB(" + extractLibrary(objectPathName) + ") RSTLIB(" + libraryName + ")";
                    if (!aspName.isEmpty())
                    {
                      sCmd += " RSTASP(" + aspName + ")";
                    }
                    if (!executeCommand(sCmd))
                    {
                      // As for single objects, CPF3848 is shown as information and the library
                      // still counts as restored.
                      if ((result = getReplyMessages()).indexOf("CPF3848") >= 0)
                      {
                        logger.info("Dialog to user: Security changes during restore:\n\n" + result);
                        JOptionPane.showMessageDialog(null, "Security changes during restore:\n\n" + result, "iInstall Reborn - Installer", JOptionPane.INFORMATION_MESSAGE);
                      }
                      else
                      {
                        logger.severe("An error occured while restoring library:\n\n" + result);
                        JOptionPane.showMessageDialog(null, "An error occured while restoring library:\n\n" + result, "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                        libRestored = false;
                      }
                    }
                  }
                  else
                  {
                    logger.severe("An error occured while transfering savefile to host: " + getReplyMessages());
                    JOptionPane.showMessageDialog(null, "An error occured while transfering savefile to host:\n\n" + getReplyMessages(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                    libRestored = false;
                  }
                }
                logger.info("End Restorelib: " + libRestored);
                if (!libRestored)
                {
                  // A library that was not restored aborts the install, including after STOP or a
                  // cancelled prompt.
                  aborted = true;
                }

              }
              else
              {
                succ = restoreObject(object.getObjPath(), object.isObjInstallAltPath(), object.getObjInstallPathName(), object.getObjExistOpt(), object.isObjCreateTargetFlr(), saveFileName, savePathOnTarget, aspName);
                if (!succ)
                {
                  aborted = true;
                }
              }
            }
            else
            {
              succ = restoreIfsFolder(object.getObjPath(), object.isObjInstallAltPath(), object.getObjInstallPathName(), object.getObjExistOpt(), savePathOnTarget);
              if (!succ)
              {
                aborted = true;
              }
            }
          }
          else if (object.getObjType() == OneObject.IFSFILE)
          {
            if ((object.getObjPath().length() >= 9) && object.getObjPath().substring(0, 9).toUpperCase().equals("/QSYS.LIB"))
            {
              succ = restoreObject(object.getObjPath(), object.isObjInstallAltPath(), object.getObjInstallPathName(), object.getObjExistOpt(), object.isObjCreateTargetFlr(), saveFileName, savePathOnTarget, aspName);
              if (!succ)
              {
                aborted = true;
              }
            }
            else
            {
              succ = restoreIfsObject(object.getObjPath(), object.isObjInstallAltPath(), object.getObjInstallPathName(), object.getObjExistOpt(), object.isObjCreateTargetFlr(), savePathOnTarget);
              if (!succ)
              {
                aborted = true;
              }
            }
          }
          // doneObjects counts the object even when it failed, so the total bar moves before the
          // loops stop on aborted.
          doneObjects++;

          progressState[0] = "100";
          progressState[1] = Integer.toString(doneObjects * 100 / totalObjects);
          progressState[2] = currentLibrary;
          publish(new String[][] { progressState });
        }
      }
    }
    logger.info("Cleanup of workfile.");
    // The work save file is deleted whether or not the install aborted.
    if (!saveFileName.isEmpty())
    {
      sCmd = "QSYS/DLTF " + saveFileName;
      if (!executeCommand(sCmd))
      {
        logger.severe("An error occured while deleting temp savefile on host: " + getReplyMessages());
        JOptionPane.showMessageDialog(null, "An error occured while deleting temp savefile on host:\n\n" + getReplyMessages(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
      }
    }
    publish(new String[][] { progressState });
    // An aborted install skips the end command and returns 0.
    if (aborted)
    {
      logger.severe("Installation has been terminated.");
      JOptionPane.showMessageDialog(null, "Installation has been terminated", "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
      ftpClient.disconnect();
      return 0;
    }
    // %liclib% and %instlib% are both replaced, ignoring case, with currentLibrary, the last
    // target library used; e.g. CALL %INSTLIB%/SETUP with currentLibrary NEWLIB becomes CALL
    // NEWLIB/SETUP. LITERAL keeps the percent signs plain text, and quoteReplacement keeps any $
    // or backslash in the name literal.
    if (distObject.isAskForEndCmdToRun())
    {
      logger.info("Executing Command To Run At End: " + distObject.getEndCmdToRun());
      String endCmdToRun = distObject.getEndCmdToRun();
      Pattern p = Pattern.compile("%liclib%", Pattern.LITERAL | Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
      Matcher m = p.matcher(endCmdToRun);
      endCmdToRun = m.replaceAll(Matcher.quoteReplacement(currentLibrary));
      p = Pattern.compile("%instlib%", Pattern.LITERAL | Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
      m = p.matcher(endCmdToRun);
      endCmdToRun = m.replaceAll(Matcher.quoteReplacement(currentLibrary));
      // The end command also goes through the helper, so it is length-prefixed like every other
      // command, and its quotes are doubled inside the helper's quoted parameter.
      if (!executeCommand(endCmdToRun.replace("'", "''")))
      {
        logger.severe("An error occured while executing Command To Run At End on host: " + getReplyMessages());
        JOptionPane.showMessageDialog(null, "An error occured while executing Command To Run At End on host:\n\n" + getReplyMessages(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
        // A failed end command still disconnects and returns 0, although every object was
        // installed.
        ftpClient.disconnect();
        return 0;
      }
    }
    ftpClient.disconnect();
    logger.info("End install thread: 1");
    return 1;
  }

}
