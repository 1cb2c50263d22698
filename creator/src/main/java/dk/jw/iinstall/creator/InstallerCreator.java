/*
 * Builds a self-contained installer JAR on a background Swing thread from a distribution list and
 * objects held on an IBM i host. doInBackground writes the serialized distribution into a "_temp"
 * folder beside the source file and claims a free save file IIRCn in the chosen library. For each
 * object of each group, it then runs SAV, SAVOBJ or SAVLIB into that one save file and fetches the
 * result over binary FTP as gXoY.savf before the next save clears it. When nothing was cancelled,
 * buildJarFile merges those files under "data/" with the bundled iinst.jar and an optional license
 * file, and afterwards the temp folder and host save file are removed. Progress strings go through
 * publish to process, which appends them to the text area; extractObject hands its results back
 * through fields that the caller reads right after each call.
 */
package dk.jw.iinstall.creator;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400FTP;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.CommandCall;

import dk.jw.iinstall.common.DistObject;
import dk.jw.iinstall.common.OneGroup;
import dk.jw.iinstall.common.OneObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.function.Consumer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingWorker;

/**
 * The run counters and the cancelled flag are fields rather than locals because the forEach
 * lambdas in doInBackground can only read effectively final locals, and they must update these
 * values.
 */
public final class InstallerCreator extends SwingWorker {

    /**
     * Path of the project file; its folder and base name fix the temp folder and the output JAR,
     * e.g. C:\dist\app.iinst gives C:\dist\app_temp and C:\dist\app.jar.
     */
    private final String sourcePath;
    /**
     * Serialized unchanged to iinstall.dist and walked group by group to choose the objects to
     * save.
     */
    private final DistObject distribution;
    /**
     * Placed in every TGTRLS parameter, so each save is made for that release.
     */
    private final String targetRelease;
    private final AS400 system;
    private final JTextArea logArea;

    /**
     * One-based number of the current group, used in each downloaded file name.
     */
    private int groupIndex = 0;
    /**
     * One-based number of the object within the current group; it is reset to 0 at the start of
     * each group, so the second object of group 3 becomes g3o2.savf.
     */
    private int objectIndex = 0;
    /**
     * Suffix n of the host save file IIRCn, found by the allocation loop and reused for every
     * save, every download and the final delete.
     */
    private int saveFileIndex = 0;
    /**
     * Folder that receives iinstall.dist and the downloaded save files; it is derived from
     * sourcePath at the start of doInBackground.
     */
    private File tempDir = null;
    /**
     * Set when a save or download fails; later loop iterations then only log, and the JAR build is
     * skipped.
     */
    private boolean cancelled = false;
    /**
     * These four are outputs of extractObject and are read immediately after each call; memberName
     * stays empty when the path has no member part.
     */
    private String libraryName;
    private String objectName;
    private String objectType;
    private String memberName;
    /**
     * Folder searched for iinstcrt.lic, which goes into the JAR only when it exists.
     */
    private String licenseDir;
    private Logger logger;
    /**
     * Library on the host where the IIRCn save file is created and later deleted.
     */
    private String savefileLibrary;

    /**
     * Only stores the arguments; nothing touches the host or the disk until the worker runs.
     */
    public InstallerCreator(String aSourcePath, DistObject aDistributionObj,
            String targetRelease, AS400 targetSystem, JTextArea output, String licDir, Logger aLogger, String aSaveFileLib) {
        sourcePath = aSourcePath;
        distribution = aDistributionObj;
        this.targetRelease = targetRelease;
        system = targetSystem;
        logArea = output;
        licenseDir = licDir;
        logger = aLogger;
        savefileLibrary = aSaveFileLib;
    }

    @Override
    protected Object doInBackground() {

        logger.info("DoInBackground: Start");
        logger.info("DoInBackgroup: Target release for all saves: " + targetRelease);
        AS400FTP ftp;
        // Formats the finish time published at the end of a completed run.
        DateFormat d = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date date = new Date();

        // Work out the temp directory and save distribution list to it
        tempDir = new File(sourcePath);
        // The base name is the part before the first dot, e.g. app.v2.iinst gives app; a name made
        // only of dots splits to an empty array, so the length check keeps the full name.
        String pname = tempDir.getName();
        String[] nameParts = pname.split("\\.");
        if (nameParts.length > 0) {
            pname = nameParts[0];
        }
        tempDir = tempDir.getParentFile();
        // No code here creates this folder, so it must already exist before the distribution file
        // is written into it.
        tempDir = new File(tempDir.getAbsoluteFile().toString() + File.separatorChar + pname + "_temp");

        // Write the distribution object
        try {
            // Writing the distribution file here makes it one of the data entries of the JAR,
            // alongside the save files.
            String distListFile = tempDir.getAbsoluteFile().toString() + File.separator + "iinstall.dist";
            FileOutputStream fout = new FileOutputStream(distListFile);
            ObjectOutputStream oout = new ObjectOutputStream(fout);
            oout.writeObject(distribution);
            oout.close();
            fout.close();
            logger.info("DoInBackground: PC: Saved distribution list");
            publish("PC: Saved distribution list.\n");
        } catch (IOException ex) {
            logger.info("DoInBackground: An error during saving of script file: " + ex.toString());
            // This failure ends the run before the host is contacted, so nothing on the host needs
            // removing.
            JOptionPane.showMessageDialog(null, "An error during saving of script file:\n\n" + ex.toString(), "iInstall Reborn - Creator", JOptionPane.ERROR_MESSAGE);
            publish("PC: Exception: " + ex.getMessage() + "\n");
            logger.info("DoInBackground: End 'null'");
            return null;
        }

        // Allocate a savefile
        logger.info("DoInBackground: iSeries: Allocating savefile");
        publish("iSeries: Allocating savefile.\n");
        // The same CommandCall serves the save-file creation, every save command and the final
        // DLTF.
        CommandCall commandCall = new CommandCall(system);
        Boolean hasAllocatedSavefile = false;
        saveFileIndex = 1;
        // Tries IIRC1, IIRC2 and so on until CRTSAVF succeeds. For example, if IIRC1 and IIRC2
        // exist, two CPF5813 replies move the index to 3 and IIRC3 is created. Any other reply
        // ends the run.
        while (!hasAllocatedSavefile) {

            try {
                logger.info("DoInBackground: Run command on IBM i: QSYS/CRTSAVF " + savefileLibrary + "/IIRC" + saveFileIndex + " TEXT('Savefile for iInstall Reborn Creator')");
                if (commandCall.run("QSYS/CRTSAVF " + savefileLibrary + "/IIRC" + saveFileIndex + " TEXT('Savefile for iInstall Reborn Creator')")) {
                    hasAllocatedSavefile = true;
                } else {
                    AS400Message[] messageList = commandCall.getMessageList();
                    String messages = "";
                    Boolean saveFileExists = false;
                    // All returned messages are collected for the log, and CPF5813 anywhere in the
                    // list marks the name as taken.
                    for (int i = 0; i < messageList.length; ++i) {

                        if (messageList[i].getID().equals("CPF5813")) {
                            saveFileExists = true;
                        }

                        messages += messageList[i].getID() + ": " + messageList[i].getText() + "\n";
                    }

                    logger.info("DoInBackground: Messages returned: " + messages);

                    // Try the next savefile number when this one is taken
                    if (saveFileExists) {
                        saveFileIndex += 1;
                    } else {
                        logger.info("DoInBackground: An error was returned from the host when trying to create a savefile: " + messages);
                        JOptionPane.showMessageDialog(null, "An error was returned from the host when trying to create a savefile:\n\n" + messages, "iInstall Reborn - Creator", JOptionPane.ERROR_MESSAGE);
                        logger.info("DoInBackground: End 'null'");
                        return null;
                    }
                }
            } catch (Exception e) {
                // An exception from the call itself ends the run before a save file is allocated.
                logger.info("DoInBackground: An error was returned from the host: " + e.getMessage());
                JOptionPane.showMessageDialog(null, "An error was returned from the host:\n\n" + e.getMessage(), "iInstall Reborn - Creator", JOptionPane.ERROR_MESSAGE);
                publish("PC: Exception: " + e.getMessage() + "\n");
                logger.info("DoInBackground: End 'null'");
                return null;
            }

        }

        logger.info("DoInBackground: iSeries: Using savefile '" + savefileLibrary + "/IIRC" + saveFileIndex + "'");
        publish("iSeries: Using savefile '" + savefileLibrary + "/IIRC" + saveFileIndex + "'.\n");

        // Loop through each  object and save
        ftp = new AS400FTP(system);
        try {
            // One FTP connection is opened here and kept for every download; binary mode makes the
            // save file bytes arrive unchanged.
            logger.info("DoInBackground: FTP Connect to '" + system.getSystemName() + "'");
            ftp.connect();

            // Binary transfer
            ftp.setDataTransferType(AS400FTP.BINARY);

        } catch (IllegalStateException | IOException ex) {
            logger.info("DoInBackground: An error was returned from the host: " + ex.getMessage());
            JOptionPane.showMessageDialog(null, "An error was returned from the host:\n\n" + ex.getMessage(), "iInstall Reborn - Creator", JOptionPane.ERROR_MESSAGE);
            logger.info("DoInBackground: End 'null'");
            return null;
        }

        // Cleared before the loops, because they test it to skip the remaining objects.
        cancelled = false;

        // forEach has no break, so after a failure each remaining group and object only logs a
        // bail-out message.
        distribution.groupList.forEach((Consumer<OneGroup>) (group) -> { // PC Group loop
            if (cancelled) {
                logger.info("DoInBackground: Bails out of GroupList.ForEach");
            } else {
                groupIndex += 1;
                objectIndex = 0;
                group.objlist.forEach((object) -> { // PC Object loop

                    if (cancelled) {
                        logger.info("DoInBackground: Bails out of ObjList.ForEach");
                    } else {

                        objectIndex += 1;
                        // Names come from positions, e.g. group 2 object 3 gives g2o3.savf, so
                        // they stay unique within one run.
                        String saveFileName = "g" + groupIndex + "o" + objectIndex + ".savf";
                        // This is the default for object types other than IFSFOLDER and IFSFILE: a
                        // SAV of the path with host-style slashes and no SUBTREE value.
                        String cmd = "SAV DEV('/QSYS.LIB/" + savefileLibrary + ".LIB/IIRC" + saveFileIndex + ".FILE') OBJ(('" + object.getObjPath().replace(File.separator, "/") + "')) CLEAR(*ALL) DTACPR(*YES) TGTRLS(" + targetRelease + ") ";

                        // Folder paths are compared against the platform separator plus QSYS.LIB
                        // or QDLS (a backslash on Windows), while file paths below are compared
                        // with a literal forward slash.
                        if (object.getObjType() == OneObject.IFSFOLDER) {

                            // QSYS.LIB object (PF, LF, LIB)
                            if (object.getObjPath().length() >= 9 && object.getObjPath().
                                    substring(0, 9).
                                    toUpperCase().
                                    equals(File.separator + "QSYS.LIB")) {

                                // The text after the last dot tells a library from other objects,
                                // e.g. /QSYS.LIB/MYLIB.LIB gives .LIB and SAVLIB with LIB(MYLIB);
                                // the checked prefix ensures that a dot exists.
                                String extqsys = object.getObjPath().substring(object.getObjPath().lastIndexOf('.'));

                                if (extqsys.toUpperCase().equals(".LIB")) {
                                    // Library type object
                                    cmd = "SAVLIB DEV(*SAVF) SAVF(" + savefileLibrary + "/IIRC" + saveFileIndex + ") LIB(" + extractLibrary(object.getObjPath()) + ") DTACPR(*YES) TGTRLS(" + targetRelease + ") CLEAR(*ALL) UPDHST(*NO)";
                                } else {

                                    // extractObject fills the four name fields that the next line
                                    // reads; a member adds a FILEMBR filter, so only that member
                                    // of the file is saved.
                                    extractObject(object.getObjPath());
                                    cmd = "SAVOBJ DEV(*SAVF) SAVF(" + savefileLibrary + "/IIRC" + saveFileIndex + ") OBJ(" + objectName + ") LIB(" + libraryName + ") OBJTYPE(" + objectType + ") DTACPR(*YES) TGTRLS(" + targetRelease + ") CLEAR(*ALL) UPDHST(*NO)";

                                    if (!memberName.isEmpty()) {
                                        cmd += " FILEMBR((*ALL (" + memberName + ")))";
                                    }
                                    // File or other
                                }

                                // QDLS object (DOC, FLR)
                            } else if (object.getObjPath().length() >= 5 && object.getObjPath().
                                    substring(0, 5).
                                    toUpperCase().
                                    equals(File.separator + "QDLS")) {

                                // QDLS item, saved with SAV
                                cmd = "SAV DEV('/QSYS.LIB/" + savefileLibrary + ".LIB/IIRC" + saveFileIndex + ".FILE') OBJ(('" + object.getObjPath().replace(File.separator, "/") + "')) CLEAR(*ALL) DTACPR(*YES) TGTRLS(" + targetRelease + ") ";
                                // Folders get SUBTREE(*ALL) so their content is saved with them;
                                // document library folders use UPDHST(*YES), while IFS folders
                                // below use *NO.
                                cmd += "SUBTREE(*ALL) UPDHST(*YES)";

                                // IFS object
                            } else {
                                cmd = "SAV DEV('/QSYS.LIB/" + savefileLibrary + ".LIB/IIRC" + saveFileIndex + ".FILE') OBJ(('" + object.getObjPath().replace(File.separator, "/") + "')) CLEAR(*ALL) DTACPR(*YES) TGTRLS(" + targetRelease + ") ";
                                cmd += "SUBTREE(*ALL) UPDHST(*NO)";
                            }

                        } else if (object.getObjType() == OneObject.IFSFILE) {

                            // QDLS item, saved with SAV
                            if (object.getObjPath().length() >= 5 && object.getObjPath().
                                    substring(0, 5).
                                    toUpperCase().
                                    equals("/QDLS")) {
                                // Single files use SUBTREE(*NONE), and their paths go into the
                                // command as given, without separator replacement.
                                cmd = "SAV DEV('/QSYS.LIB/" + savefileLibrary + ".LIB/IIRC" + saveFileIndex + ".FILE') OBJ(('" + object.getObjPath() + "')) CLEAR(*ALL) DTACPR(*YES) TGTRLS(" + targetRelease + ") ";
                                cmd += "SUBTREE(*NONE) UPDHST(*YES)";

                            } else if (object.getObjPath().length() >= 9 && object.getObjPath().
                                    substring(0, 9).
                                    toUpperCase().
                                    equals("/QSYS.LIB")) {

                                // Library objects given as files are handled the same way as in
                                // the folder branch, including the optional member filter.
                                extractObject(object.getObjPath());

                                cmd = "SAVOBJ DEV(*SAVF) SAVF(" + savefileLibrary + "/IIRC" + saveFileIndex + ") OBJ(" + objectName + ") LIB(" + libraryName + ") OBJTYPE(" + objectType + ") DTACPR(*YES) TGTRLS(" + targetRelease + ") CLEAR(*ALL) UPDHST(*NO)";

                                if (!memberName.isEmpty()) {
                                    cmd += " FILEMBR((*ALL (" + memberName + ")))";
                                }

                            } else { // IFS object

                                cmd = "SAV DEV('/QSYS.LIB/" + savefileLibrary + ".LIB/IIRC" + saveFileIndex + ".FILE') OBJ(('" + object.getObjPath() + "')) CLEAR(*ALL) DTACPR(*YES) TGTRLS(" + targetRelease + ") ";
                                cmd += "SUBTREE(*NONE) UPDHST(*NO)";

                            }

                        }

                        // Every save uses CLEAR(*ALL) on the one save file, so each object must be
                        // downloaded before the next one is saved over it.
                        try { // Run save operation
                            publish("-iSeries: Saving '" + object.getObjPath().replace("/", File.separator) + "'.\n");

                            logger.info("DoInBackground: Run command on IBM i: " + cmd);
                            if (commandCall.run(cmd)) {
                                logger.info("DoInBackground: PC: Getting '" + object.getObjPath().replace("/", File.separator) + "'");
                                publish("-PC: Getting '" + object.getObjPath().replace("/", File.separator) + "'.\n");
                                // A false return from ftp.get is turned into an IOException, so
                                // the catch below cancels the run as for any other failure.
                                if (!ftp.get("/QSYS.LIB/" + savefileLibrary + ".LIB/IIRC" + saveFileIndex + ".FILE", tempDir + File.separator + saveFileName)) {
                                    throw new IOException("Could not get the save file '" + savefileLibrary + "/IIRC" + saveFileIndex + "' from the host.");
                                }

                            } else {
                                // A rejected save publishes each host message, disconnects FTP and
                                // sets cancelled, so the remaining objects are skipped and no JAR
                                // is built; the temp folder and save file are still removed
                                // further down.
                                AS400Message[] messageList = commandCall.getMessageList();
                                String messages = "";
                                for (int i = 0; i < messageList.length; ++i) {
                                    publish("-iSeries: " + messageList[i].getID() + ": " + messageList[i].getText() + "\n");
                                    messages += messageList[i].getID() + ": " + messageList[i].getText() + "\n";
                                }
                                logger.info("DoInBackground: Messages returned: " + messages);
                                try {
                                    logger.info("DoInBackground: FTP Disconnect");
                                    ftp.disconnect();
                                } catch (Exception e2) {
                                    logger.info("DoInBackground: Error occurred when doing FTP Disconnect: " + e2.toString());
                                }
                                logger.info("DoInBackground: An error was returned from the host when trying to save object: " + messages);
                                JOptionPane.showMessageDialog(null, "An error was returned from the host when trying to save object:\n\n" + messages, "iInstall Reborn - Creator", JOptionPane.ERROR_MESSAGE);
                                publish("-PC: Build canceled.\n");
                                logger.info("DoInBackground: Bailing out from ObjList.ForEach");
                                cancelled = true;
                            }
                        } catch (Exception e) {
                            // An exception during the save or the download takes the same cancel
                            // path as a rejected command.
                            logger.info("DoInBackground: An error was returned from the host: " + e.getMessage());
                            JOptionPane.showMessageDialog(null, "An error was returned from the host:\n\n" + e.getMessage(), "iInstall Reborn - Creator", JOptionPane.ERROR_MESSAGE);
                            publish("PC: Exception: " + e.getMessage() + "\n");
                            try {
                                logger.info("DoInBackground: FTP Disconnect");
                                publish("PC: Disconnecting FTP client.\n");
                                ftp.disconnect();
                            } catch (Exception e2) {
                                logger.info("DoInBackground: Error occurred when doing FTP Disconnect: " + e.toString());
                            }
                            publish("PC: Build canceled.\n");
                            logger.info("DoInBackground: Bailing out from GrpList.ForEach");
                            cancelled = true;
                        }
                    }
                });
            }
        });

        // Disconnect the FTP client
        try {
            logger.info("DoInBackground: FTP Disconnect from '" + system.getSystemName() + "'");
            // Runs whether or not the loop was cancelled; only IOException is caught here.
            ftp.disconnect();
        } catch (IOException ex) {
            logger.info("DoInBackground: Error occurred when doing FTP Disconnect: " + ex.toString());
        }

        if (!cancelled) {
            logger.info("DoInBackground: PC: Copying installation program to '" + tempDir + "'");
            publish("PC: Copying installation program to '" + tempDir + "'.\n");

            logger.info("DoInBackground: PC: Building '" + tempDir.getParentFile() + File.separator + pname + ".jar'.");
            publish("PC: Building '" + tempDir.getParentFile() + File.separator + pname + ".jar'.\n");

            try {
                // tempDir.listFiles() is evaluated before buildJarFile copies the installer into
                // tempDir, so the list holds only iinstall.dist and the .savf files, which become
                // data/ entries.
                buildJarFile(new File(tempDir.toString() + File.separator + pname + "_temp.jar"),
                        new File(tempDir.getParentFile() + File.separator + pname + ".jar"),
                        "data",
                        tempDir.listFiles());
            } catch (Exception ex) {
                // A failed build is only reported; the cleanup below still runs, and buildJarFile
                // has already deleted the partial JAR.
                logger.info("DoInBackground: An error occurred during build of JAR file: " + ex.getMessage());
                JOptionPane.showMessageDialog(null, "An error occurred during build of JAR file:\n\n" + ex.getMessage(), "iInstall Reborn - Creator", JOptionPane.ERROR_MESSAGE);
            }

        }
        logger.info("DoInBackground: PC: Removing temp folder");
        publish("PC: Removing temp folder.\n");
        // Runs after a cancel or a failed build as well, so the downloaded save files do not
        // outlive the run.
        deleteFolder(true, tempDir);

        try {
            logger.info("DoInBackground: iSeries: Deleting savefile '" + savefileLibrary + "/IIRC" + saveFileIndex + "'");
            publish("iSeries: Deleting savefile '" + savefileLibrary + "/IIRC" + saveFileIndex + "'.\n");
            // The host save file is deleted whether or not the build succeeded; the boolean result
            // is not checked, and only an exception stops the run here.
            commandCall.run("QSYS/DLTF " + savefileLibrary + "/IIRC" + saveFileIndex);
        } catch (Exception e) {
            logger.info("DoInBackground: An error was returned from the host: " + e.getMessage());
            JOptionPane.showMessageDialog(null, "An error was returned from the host:\n\n" + e.getMessage(), "iInstall Reborn - Creator", JOptionPane.ERROR_MESSAGE);
            publish("PC: Exception: " + e.getMessage() + "\n");
            logger.info("DoInBackground: End 'null'");
            return null;
        }

        // Finished at
        date = new Date();
        logger.info("DoInBackground: Build finished " + d.format(date));
        publish("Build finished " + d.format(date) + ".\n");

        logger.info("DoInBackground: End 'null'");
        return null;
    }

    /**
     * SwingWorker calls this on the event dispatch thread with strings batched from publish; they
     * are appended in order, and the log copy drops CR and LF so each message stays on one log
     * line.
     */
    @Override
    protected final void process(List list) {
       logger.info("Process: Start");
        
       for (String message : (List<String>) list) {
           this.logArea.append(message);
           logger.info("Process: LogMessage: " + message.replaceAll("\r", "").replaceAll("\n",""));
       }
        
       logger.info("Process: End");
    }

    /**
     * Writes ieTarget as a new JAR: first each given file as name/file, then every entry of the
     * bundled iinst.jar through the temporary copy saveTemp, then iinstcrt.lic when it exists.
     * saveTemp is deleted in every case, ieTarget is deleted unless all entries were written, and
     * errors go on to the caller.
     */
    private void buildJarFile(File saveTemp, File ieTarget, String name, File... files) throws IOException {

        JarOutputStream zos = null;
        InputStream unpackedJar;
        JarFile jarfile = null;
        Boolean builtSuccessfully = false;
        final String logName = "UpdateJarFile";

        logger.info(logName + ": Start");

        try {
            logger.info(logName + ": Copy iinst.jar to '" + saveTemp.getAbsolutePath() + "'");
            // The resource is looked up relative to this class's package, so iinst.jar must be
            // packaged beside this class.
            unpackedJar = getClass().getResourceAsStream("iinst.jar"); // Read file in .jar
            OutputStream out = new FileOutputStream(saveTemp);
            final int BUFF_SIZE = 1024;
            byte[] copyBuffer = new byte[BUFF_SIZE];
            int length;
            while ((length = unpackedJar.read(copyBuffer)) > 0) {
                out.write(copyBuffer, 0, length);
            }
            out.close();
            unpackedJar.close();

            // The resource is copied to disk first because JarFile reads entries from a file, not
            // from a stream.
            jarfile = new JarFile(saveTemp.toString());
            zos = new JarOutputStream(new FileOutputStream(ieTarget));

            logger.info(logName + ": Add builded files to '" + saveTemp.getAbsolutePath() + "'");

            try {
                for (int i = 0; i < files.length; i++) {

                    File file = files[i];

                    logger.info(logName + ": Adding file '" + file.getAbsolutePath() + "'");

                    FileInputStream fis = new FileInputStream(file);
                    try {
                        byte[] buffer = new byte[1024];
                        // Entry names use only the file name, e.g. data/g1o1.savf, so the given
                        // files need distinct names.
                        zos.putNextEntry(new JarEntry(name + "/" + file.getName()));
                        int bytesRead;
                        while ((bytesRead = fis.read(buffer)) != -1) {
                            zos.write(buffer, 0, bytesRead);
                        }
                    } finally {
                        fis.close();
                        // closeEntry in the finally block ends the entry even when copying fails
                        // partway.
                        zos.closeEntry();
                    }
                }
                logger.info(logName + ": Copying '" + saveTemp.getAbsolutePath() + "' to '" + ieTarget.getAbsolutePath() + "'");
                // Installer entries follow the data files and keep their original JarEntry
                // metadata; ZipOutputStream rejects a repeated name with a ZipException, so
                // iinst.jar must not already contain names written above.
                Enumeration enu = jarfile.entries();
                while (enu.hasMoreElements()) {
                    JarEntry je = (JarEntry) enu.nextElement();
                    logger.info(logName + ": Copying entry: " + je.getName());

                    InputStream is = jarfile.getInputStream(je);

                    zos.putNextEntry(je);

                    byte[] buffer2 = new byte[1024];
                    int bytesRead2;
                    while ((bytesRead2 = is.read(buffer2)) != -1) {
                        zos.write(buffer2, 0, bytesRead2);
                    }

                    zos.closeEntry();
                }

                // The license file is looked up by a fixed name and, like the data files, stored
                // under name.
                File licFile = new File(licenseDir + File.separator + "iinstcrt.lic");

                if (licFile.exists()) {
                    logger.info(logName + ": Adding license file");

                    FileInputStream fis = new FileInputStream(licFile);
                    try {
                        byte[] buffer = new byte[1024];
                        zos.putNextEntry(new JarEntry(name + "/" + licFile.getName()));
                        int bytesRead;
                        while ((bytesRead = fis.read(buffer)) != -1) {
                            zos.write(buffer, 0, bytesRead);
                        }
                    } finally {
                        fis.close();
                        zos.closeEntry();
                    }
                }
                // Set only after the last entry is written, so the outer finally keeps the target
                // only on this path.
                builtSuccessfully = true;
            } catch (Exception e) {         
                logger.info(logName + ": An error occurred during build of JAR file: " + e.toString());
                e.printStackTrace();
                // ZipOutputStream.close throws when no entry has been written, so a dummy entry
                // lets the finally close succeed. The outer finally then deletes the incomplete
                // target, and the error goes on to the caller.
                zos.putNextEntry(new JarEntry("stub"));
                zos.closeEntry();
                throw e;
            } finally {
                zos.close();
            }
        } finally {
            // Closes the copied installer and removes saveTemp, on success and on failure alike.
            jarfile.close();
            saveTemp.delete();
            
            if(!builtSuccessfully) {
                ieTarget.delete();
            }

        }
        logger.info(logName + ": End");

    }

    /**
     * Deletes the contents of folder depth-first, removes each subfolder along with its contents,
     * and removes folder itself only when deleteOriginDir is true. File.delete results are not
     * checked; a directory that still holds something stays, because deleting a non-empty
     * directory fails.
     */
    private void deleteFolder(Boolean deleteOriginDir, File folder) {
        File[] files = folder.listFiles();

        logger.info("DeleteFolder(BTP): Start");

        if (files != null) { // null if the folder is not a directory or cannot be read
            for (File f : files) {
                if (f.isDirectory()) {
                    logger.info("DeleteFolder(BTP): Delete folder '" + f.getAbsolutePath() + "'");
                    deleteFolder(true, f);
                } else {
                    logger.info("DeleteFolder(BTP): Delete file '" + f.getAbsolutePath() + "'");
                    f.delete();
                }
            }
        }
        if (deleteOriginDir) {
            logger.info("DeleteFolder(BTP): Delete folder '" + folder.getAbsolutePath() + "'");
            folder.delete();
        }

        logger.info("DeleteFolder(BTP): End");
    }

    /**
     * Splits a /QSYS.LIB path into the four name fields and returns nothing. For example,
     * /QSYS.LIB/MYLIB.LIB/MYFILE.FILE/MBR1.MBR gives MYLIB, MYFILE, *FILE and MBR1, while
     * /QSYS.LIB/MYLIB.LIB/PGM1.PGM leaves the member empty.
     */
    private void extractObject(String objPath) {
        final String logName = "ExtractObject";

        logger.info(logName + ": Start");
        
        String[] pathParts;

        // All four are reset first, so a path without a member leaves memberName empty instead of
        // keeping the previous object's member.
        libraryName = "";
        objectName = "";
        objectType = "";
        memberName = "";

        // Extract the lib
        pathParts = objPath.substring(10).toUpperCase().replace("/", "\\").split("\\\\");
        // substring(10) drops the ten-character /QSYS.LIB/ prefix. Both slash styles are mapped to
        // backslash before splitting, so Windows and host paths split the same way. The object
        // part needs a dot, because the type is read from index 1 after splitting on dots.
        libraryName = pathParts[0];

        // Cut extension
        libraryName = libraryName.split("\\.")[0];

        // Filename
        objectName = pathParts[1].split("\\.")[0];

        // Object type from extension
        objectType = "*" + pathParts[1].split("\\.")[1];

        // Only the third part is taken as the member; deeper parts are ignored.
        if (pathParts.length >= 3) {
            // Member name without extension
            memberName = pathParts[2].split("\\.")[0];
        }
        logger.info(logName + ": End '" + libraryName + "', '" + objectName + "', '" + objectType + "', '" + memberName + "'");
    }

    /**
     * Returns the upper-case library name from a /QSYS.LIB/name.LIB path, e.g. /qsys.lib/mylib.lib
     * gives MYLIB after dropping the ten-character prefix and the four-character .LIB suffix.
     */
    private String extractLibrary(String objPath) {
        logger.info("ExtractLibrary: Start");
        
        String libName = objPath.substring(10).toUpperCase();

        // Cut the ".LIB" extension
        libName = libName.substring(0, libName.length() - 4);

        logger.info("ExtractLibrary: End '" + libName + "'");
        
        return libName;
    }
}
