package dk.jw.iinstall.creator;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400FTP;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.CommandCall;

import dk.jw.iinstall.common.DistObject;
import dk.jw.iinstall.common.OneGroup;
import dk.jw.iinstall.common.OneObject;
import dk.jw.update.checkForNewVersion;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.Stack;
import java.util.function.Consumer;
import java.util.logging.FileHandler;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DropMode;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * Main window of the creator. It runs a wizard of card pages that edits a package definition
 * (DistObject), loads and saves it as a serialized script file, and signs on to an IBM i host.
 * From the command line it does the same without the wizard: it connects, loads a script and
 * starts a build.
 */
public  class iinstcrt  {

  JFrame frame;
  JTextField titleField;
  private JPanel cardPanel = new JPanel();
  private JLabel versionLabel;
  JButton nextButton = new JButton("Next >");
  JButton backButton = new JButton("< Back");
  JButton closeButton = new JButton("Close");
  JButton buildButton = new JButton("Build");
  JButton updateButton = new JButton("");
  JButton loadButton;
  JButton helpButton;
  JRadioButton createNewRadio;
  JCheckBox welcomeCheck;
  JCheckBox finishedCheck;
  JCheckBox licenseCodeCheck;
  JCheckBox licenseAgreementCheck;
  JCheckBox mustHaveAuthCheck = new JCheckBox("Installing user profile must have specific authority");
  JCheckBox specificUserCheck = new JCheckBox("Install using specific user profile");
  JCheckBox saveInSettingsCheck;
  JCheckBox endCmdCheck;

  /**
   * Holds page names in the order shown. pushAndShow never pushes the current page twice in a row.
   */
  Stack pageStack = new Stack();          // Stack to keep track of all panes
  String currentPage = "";                // The current page 

  JTextField userField;
  JPasswordField passwordField;
  /**
   * One AS400 object is reused for every connection; connectToHost resets it before signing on
   * again.
   */
  AS400 as400 = new AS400();
  JTextField licenseProgramField;

  DistObject distObject;
  Object selectedGroup;

  JTextArea welcomeArea;
  JTextArea licenseArea;
  JTextArea finishArea;

  JTextField licenseLengthField;
  JRadioButton hexRadio;
  JRadioButton numbersRadio;
  JRadioButton alphanumericRadio;

  JTextField endCmdField;

  JTree groupTree;
  JLabel editScriptLabel = new JLabel(""); // Script file loaded for editing
  JLabel saveScriptLabel = new JLabel(""); // Script file to save to and build from
  JButton saveButton;
  InstallerCreator installer = null;        // The instance of the creator that performs the build

  boolean scriptChanged;

  JTextField hostField;
  JTextArea buildLog; // Text area to display log of build
  JComboBox targetReleaseCombo; // ComboBox to select target release for build
  String appPath = ""; // Path to where the JAR is started
  JTextField workLibField;
  private String logFilePath; // Path of the current log file
  Logger logger;
  private FileHandler fileHandler;
  /**
   * Replaced by the worklib setting in checkCommandLine.
   */
  String workLib = "QGPL"; // Library on IBM i used for work objects
  public static iinstcrt window;
  
  /**
   * Launch the application.
   */
  public static void main(String args[]) {
    // The window is built inside StartupTask on the event dispatch thread, where Swing components
    // are to be created.
    EventQueue.invokeLater(new StartupTask(args));
  }


  /**
   * @param creator The application instance to notify when the build changes state
   * @param args The command line options
   * @return false if the command line options are invalid or incomplete
   * Parses the command line options and, when they are complete, loads the script and starts a build
   */
  public final boolean checkCommandLine(iinstcrt creator, String args[]) {
    logger.info("CheckCommandLine: Start");                                                  // Log

    int buildFound = 0;                                                                 // Flag to record /BUILD
    int userFound = 0;                                                                  // Flag to record /USER
    int passwordFound = 0;                                                              // Flag to record /PASSWORD
    int hostFound = 0;                                                                  // Flag to record /HOST
    
    String workFile = "";                                                               // Variable to hold name of workfile
    String user = "";                                                                   // Variable to hold name of user
    String password = "";                                                               // Variable to hold password
    String host = "";                                                                   // Variable to hold name of host
    String targetRLS = "";                                                              // Variable to hold target release
    String missingText = "";                                                            // Name of missing parameter
    
    try {
      
      // The work library comes from the settings file in the current working directory. A missing
      // key silently gives QGPL; a missing or unreadable file gives QGPL with a dialog.
      Properties props = new Properties();      // Properties for Work library
      InputStream is = new FileInputStream("iinstcrt.prop");
      props.load(is);

      is.close();  
      
      workLib = props.getProperty("worklib", "QGPL");

    } catch (Exception e) {
      
      logger.info("CheckCommandLine: Error occurred when trying to retrieve WorkLib (using QGPL in stead): " + e.toString()); // Log
      workLib = "QGPL";
      JOptionPane.showMessageDialog(frame, "Error occurred when trying to retrieve WorkLib (using QGPL in stead):\n\n" + e.toString(), "iInstall Reborn - Creator", JOptionPane.ERROR_MESSAGE);
      
    }
    
    for (int i = 0; i < args.length; i++) {                                                         // Loop through commandline options
      // Options are matched case-insensitively, and /BUILD:JAR must match in full.
      if (args[i].toUpperCase().equals("/BUILD:JAR")) {                                             // If option is '/BUILD'
        buildFound = 1;                                                                 // Record found
      } else if (args[i].toUpperCase().startsWith("/USERID:")) {                                    // If option is '/USERID'
        userFound = 1;                                                                  // Record found
        // The value is everything after the first colon, so it may itself contain colons:
        // /PASSWORD:a:b gives a:b.
        user = args[i].substring(args[i].indexOf(":") + 1);                                         // Set user variable
      } else if (args[i].toUpperCase().startsWith("/PASSWORD:")) {                                  // If option is '/PASSWORD'
        passwordFound = 1;                                                              // Record found
        password = args[i].substring(args[i].indexOf(":") + 1);                                    // Set password variable
      } else if (args[i].toUpperCase().startsWith("/HOST:")) {                                      // If option is '/HOST'
        hostFound = 1;                                                                  // Record found
        host = args[i].substring(args[i].indexOf(":") + 1);                                         // Set host variable
      } else if (args[i].toUpperCase().startsWith("/TGTRLS:")) {                                    // If option is '/TGTRLS'
        // Only the release value is upper-cased; user, password and host keep their case.
        targetRLS = args[i].substring(args[i].indexOf(":") + 1).toUpperCase();           // Set targetRLS variable
      } else {                                                                          // Else
        // Any unknown option starting with '/' ends the command-line run at once; an existing
        // file is the script, whose absolute path starts with '/' on Unix.
        if (args[i].startsWith("/") && !new File(args[i]).exists()) {                  // If options starts with '/'
          JOptionPane.showMessageDialog(frame, "Invalid option given on the command line:\n\n" +  // Write out error
              args[i], "iInstall Reborn - Creator", JOptionPane.ERROR_MESSAGE);
          return false;                                                                 // Return false to terminate program
        } else if (!args[i].isEmpty() ){                                                // Else if no '/'. Must then be workfile
          workFile = args[i];                                                           // Set workFile variable
          File workfile = new File(workFile);                                           // Create File object for workfile
          if (!workfile.exists()) {                                                     // If workfile not exists
            JOptionPane.showMessageDialog(frame, "The scriptfile given on the command line does not exist:\n\n" +  // Write out error
                workFile, "iInstall Reborn - Creator", JOptionPane.ERROR_MESSAGE);
            logger.info("CheckCommandLine: End: false");                                // Log
            return false;                                                               // Return false to terminate program
          }                                                                             // End-if workfile not exists
          // The absolute path gives the script a parent folder for initBuild's work folder.
          workFile = workfile.getAbsolutePath();                                        // Set workFile variable absolute path
        }                                                                               // End-if not '/'
      }                                                                                 // End-if else
    }                                                                                   // End-loop commandline options
    
    // Only one missing option is named, because a later check overwrites an earlier one. With
    // nothing given, the message names Host name.
    if (buildFound == 0) missingText = "Build option";                                                            // Missing parameter to "Build"
    if (workFile == "") missingText = "Script file";                                                        // Missing parameter to Workfile
    if (userFound == 0) missingText = "User Id";                                                          // Missing parameter to User
    if (passwordFound == 0) missingText = "Password";                                                      // Missing parameter to Pasword
    if (hostFound == 0) missingText = "Host name";                                                          // Missing parameter to Host

    if (!missingText.isEmpty() ) {                                                          // If a parameter is missing
      JOptionPane.showMessageDialog(frame, "A commandline options is missing:\n\n" +  // Write out error
          missingText, "iInstall Reborn - Creator", JOptionPane.ERROR_MESSAGE);
      logger.info("CheckCommandLine: End: false");                                      // Log
      return false;                                                                     // Return false to terminate program
    }                                                                                   // End-if a parameter is missing
    
    // /TGTRLS is optional.
    if (targetRLS.isEmpty() ) {                                                          // If no targetRLS given
      targetRLS = "*CURRENT";                                                           // Set targetRLS to *CURRENT
    }                                                                                   // End-if no targetRLS given

    if (connectToHost(as400, host, user, password) ) {                                  // If connection established
      
      // The release is put among the combo's entries; it is also passed to InstallerCreator
      // directly.
      targetReleaseCombo.addItem(targetRLS);                                            // Add targetRLS to the different values in the target release combo box
      
      if (loadScriptContent(workFile) ) {                                               // If workfile loaded
         saveScriptLabel.setText(workFile);                                              // Set save file label to workfile
         // initBuild runs before the installer is created. It writes the log header, prepares the
         // work folder and disables the controls.
         if (!initBuild()) return false;                                                // Initialize build; end the run if cancelled
        installer = new InstallerCreator(saveScriptLabel.getText(), distObject, targetRLS, as400, buildLog, appPath, logger, workLib); // Create instance of installer

        // Add the change listener to the worker
        installer.addPropertyChangeListener(new BuilderStateListener(this, creator));
       
        // execute starts the build; its state changes reach BuilderStateListener.
        installer.execute();                                                                // Start the installer
      }
    }                                                                                   // End-if connection established
    // true is also returned when the connection or the load failed; those failures have shown
    // their own dialogs.
    logger.info("CheckCommandLine: End: true");                                               // Log
    return true;                                                                            // Return true
  }

  /**
   * Create the application.
   */
  public iinstcrt(String args[]) {
    initialize(args);
  }

  /**
   * Initialize the contents of the frame.
   */
  private void initialize(String args[]) {
    
    // local vars
    String commandLine = "";
    
    //-------------------------------------------------------------------------------
    // Setup different graphical components
    //-------------------------------------------------------------------------------
    frame = new JFrame(); // Create frame
    frame.setTitle("iInstall Reborn - Creator");                    // Set frame title
    frame.setResizable(false);                                      // Not resizable
    // Fixed size with absolute layouts below. Every component's bounds assume this 526 x 393
    // frame.
    frame.setBounds(100, 100, 526, 393);                            // Set frame size
    // Closing the window does nothing by itself; WindowCloseListener decides what happens.
    frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);     // Do nothing on close
    frame.addWindowListener(new WindowCloseListener(this));         // Add windowlistener for close
    frame.getContentPane().setLayout(null);
    
    //-------------------------------------------------------------------------------
    // Create log for the application
    //-------------------------------------------------------------------------------
    try {
      
      // Retrieve path to the JAR for the application
      URI path = null;
      try {
        // The resource root of the context class loader is taken as the application folder, and
        // the log files are written there.
        URL urlPath = Thread.currentThread().getContextClassLoader().getResource("");
        path = urlPath.toURI();
        appPath = Paths.get(path).toString();
      } catch (URISyntaxException e) {
        logger.info("Exception when trying to figure out path to JAR: " + e.toString()); // Log
      }
      
      // Create log file
      logger = Logger.getLogger("iInstall"); // Get the logger
      // Without this, messages would also reach the parent handlers, such as the console.
      logger.setUseParentHandlers(false);  // Don't send to the parent handlers

      // Make sure that all old log files are deleted/renamed
      File f = new File(appPath + File.separator + "iinstcrt-5.log");
      
      // Rotation keeps at most six logs, from iinstcrt-0.log (this run) to iinstcrt-5.log
      // (oldest). Renames go from oldest to newest so each target name is freed before it is used.
      if (f.exists()) f.delete();

      f = new File(appPath + File.separator + "iinstcrt-4.log");
      
      if (f.exists()) {
        
        f.renameTo(new File(appPath + File.separator + "iinstcrt-5.log") );
        
      }

      f = new File(appPath + File.separator + "iinstcrt-3.log");
      
      if (f.exists()) {
        
        f.renameTo(new File(appPath + File.separator + "iinstcrt-4.log") );
        
      }

      f = new File(appPath + File.separator + "iinstcrt-2.log");
      
      if (f.exists()) {
        
        f.renameTo(new File(appPath + File.separator + "iinstcrt-3.log") );
        
      }

      f = new File(appPath + File.separator + "iinstcrt-1.log");
      
      if (f.exists()) {
        
        f.renameTo(new File(appPath + File.separator + "iinstcrt-2.log") );
        
      }

      f = new File(appPath + File.separator + "iinstcrt-0.log");
      
      if (f.exists()) {
        
        f.renameTo(new File(appPath + File.separator + "iinstcrt-1.log") );
        
      }
      
      // Initialize log
      logFilePath = appPath + File.separator + "iinstcrt-0.log";
      // If the handler cannot be created, the exception is only printed and the logger has no file
      // handler.
      fileHandler = new FileHandler(logFilePath);          // Create filehandler
      logger.addHandler(fileHandler);                                         // Add filehandler to logger
      fileHandler.setFormatter(new LogFormatter(this));                                                    // Use custom text formatter

    } catch (SecurityException e) {                                         // If security exception occurs
        e.printStackTrace();                                                // Print stack trace
    } catch (IOException e) {                                               // If i/o exception occurs
        e.printStackTrace();                                                // Print stack trace
    }
    
    logger.info("Log created."); 
    
    // Log commandline, with the password masked
    for (int i = 0; i < args.length; i++) {                                                         // Loop through commandline options
      // '/PASSWORD:' is exactly ten characters. substring(0, 10) keeps the option name as typed
      // and replaces the value with a fixed ten asterisks, so /password:secret is logged as
      // /password:**********.
      if (args[i].toUpperCase().startsWith("/PASSWORD:"))
        commandLine += " " + args[i].substring(0, 10) + "**********";
      else
        commandLine += " " + args[i];
    }
    logger.info("Commandline: " + commandLine);
    
    // Initialize variables
    distObject = new DistObject();
    scriptChanged = false;
    
    //-------------------------------------------------------------------------------
    // Set logo and icon for application
    //-------------------------------------------------------------------------------
    try {
      URL iconUrl = getClass().getResource("iseries.png");                          // Get url for icon for application
      ImageIcon appIcon = new ImageIcon(iconUrl);                                   // Create icon for panel
      frame.setIconImage(appIcon.getImage());                                       // Set icon for application
    } catch (Exception e) {                                                         // Exception occurs
      logger.severe("An error occurred when loading application icon: " + e.toString());       // Log
      JOptionPane.showMessageDialog(frame, "An error occurred when loading application icon:\n\n" + // Write out error
          e.toString(), "iInstall Reborn - Creator", JOptionPane.ERROR_MESSAGE);
    }

    //-------------------------------------------------------------------------------
    // Setup the main parts of the application
    //-------------------------------------------------------------------------------
    // Setup buttons and panel
    nextButton.setFont(new Font("Tahoma", Font.PLAIN, 11));                         // Setup font for button
    // Next and Back start disabled; pushAndShow sets Back on every page change.
    nextButton.setEnabled(false);                                                   // Set not enabled
    nextButton.setBounds(328, 328, 89, 23);                                         // Set button size and position
    frame.getContentPane().add(nextButton);                                         // Add button to application
    backButton.setFont(new Font("Tahoma", Font.PLAIN, 11));                        // Setup font for button
    backButton.setEnabled(false);                                                   // Set not enabled
    backButton.setBounds(240, 328, 89, 23);
    frame.getContentPane().add(backButton);
    closeButton.addActionListener(new CloseButtonListener(this));                   // Add listener to close button
    closeButton.setFont(new Font("Tahoma", Font.PLAIN, 11));                        // Setup font for button
    closeButton.setBounds(416, 328, 89, 23);                                        // Set button size and position
    frame.getContentPane().add(closeButton);                                        // Add button to application
    cardPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));        // Setup border for panel
    cardPanel.setBounds(0, 0, 514, 317);                                            // Set panel size and position
    frame.getContentPane().add(cardPanel);                                          // Add panel to application
    // Pages are cards keyed by the strings given to add; pushAndShow must use exactly these
    // strings.
    cardPanel.setLayout(new CardLayout(0, 0));

    //-------------------------------------------------------------------------------
    // Panel for 'What to do'
    //-------------------------------------------------------------------------------
    JPanel whatToDoPanel = new JPanel();                                            // Panel for 'What to do'
    whatToDoPanel.setBackground(Color.WHITE);
    whatToDoPanel.setName("What to do");
    cardPanel.add(whatToDoPanel, "What to do");
    // Setup picture
    JLabel logoLabel = new JLabel("");
    logoLabel.setIcon(new ImageIcon(iinstcrt.class.getResource("/dk/jw/iinstall/creator/iseries.png")));
    logoLabel.setBounds(0, 0, 175, 287);
    logoLabel.setHorizontalAlignment(SwingConstants.CENTER);
    logoLabel.setBackground(UIManager.getColor("Button.background"));
    // Setup main label
    JLabel mainTitleLabel = new JLabel("iInstall Reborn");                          // Create main label for 'What to do'
    mainTitleLabel.setBounds(284, 21, 148, 22);                                            // Set position and size
    mainTitleLabel.setFont(new Font("Tahoma", Font.BOLD, 18));                             // Set label font
    // Setup 'What to do' label
    JLabel whatToDoLabel = new JLabel("What do you want to do?");
    whatToDoLabel.setFont(new Font("Tahoma", Font.PLAIN, 11));
    whatToDoLabel.setBounds(290, 66, 122, 14);
    // Setup button for create new installation package
    createNewRadio = new JRadioButton("Create a new installation package");
    createNewRadio.addActionListener(new CreateNewRadioListener(this));
    createNewRadio.setFont(new Font("Tahoma", Font.PLAIN, 11));
    createNewRadio.setBackground(Color.WHITE);
    ButtonGroup buttonGroup = new ButtonGroup();
    buttonGroup.add(createNewRadio);
    createNewRadio.setBounds(275, 103, 199, 23);

    whatToDoPanel.setLayout(null);
    whatToDoPanel.add(logoLabel);
    whatToDoPanel.add(mainTitleLabel);
    whatToDoPanel.add(whatToDoLabel);
    whatToDoPanel.add(createNewRadio);
    
    // Setup button for edit existing installation package
    JRadioButton editRadio = new JRadioButton("Edit an existing installation package");
    editRadio.addActionListener(new EditExistingRadioListener(this));
    editRadio.setFont(new Font("Tahoma", Font.PLAIN, 11));
    editRadio.setBackground(Color.WHITE);
    buttonGroup.add(editRadio);
    editRadio.setBounds(275, 145, 199, 23);
    whatToDoPanel.add(editRadio);
    
    JLabel copyrightLabel = new JLabel("(C) 2016-2019 by Example Author. All rights reserved.");
    copyrightLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    copyrightLabel.addMouseListener(new CopyrightLabelListener(this));
    copyrightLabel.setFont(new Font("Tahoma", Font.PLAIN, 9));
    copyrightLabel.setBounds(10, 288, 229, 14);
    whatToDoPanel.add(copyrightLabel);
    
    versionLabel = new JLabel("V1.50");
    logger.info("iInstall Creator " + versionLabel.getText());
    
    //
    // Check for new version and show visual cue that new version is available
    //
    
    String newVersionURL; // URL to check for new version of software
    String newVersionAutoCheck; // Flag if autocheck for new version should be performed at startup
    int settingChanged = 0; // Flag to recored if settings has been updated
    
    Properties props = new Properties();      // Properties for the settings file

    try {
      // The settings file is read from the current working directory, not from appPath.
      FileInputStream is = new FileInputStream("iinstcrt.prop");
      props.load(is); // Load properties
      
      // Make sure the different keys exist, and if not, add the key
      newVersionURL = props.getProperty("NewVersionURL");
      // Missing or empty keys get defaults, and the file is written back only if a key was added.
      if (newVersionURL == null || newVersionURL.isEmpty() ) {
        props.setProperty("NewVersionURL", "https://updates.example/new-version-iinstall-reborn/");
        settingChanged = 1;
      }
      
      newVersionAutoCheck = props.getProperty("NewVersionAutoCheck");
      if (newVersionAutoCheck == null || newVersionAutoCheck.isEmpty()) {
        props.setProperty("NewVersionAutoCheck", "false");
        settingChanged = 1;
      }
      
      is.close();
      
      if (settingChanged != 0) {
        FileOutputStream os = new FileOutputStream("iinstcrt.prop");
        props.store(os, null);
        os.close();
      }
    } catch (FileNotFoundException e) {
      // Without a settings file, a new one is written holding only the two update keys. host and
      // user then read back as null, and worklib as QGPL.
      try {
        FileOutputStream os = new FileOutputStream("iinstcrt.prop");
        props.setProperty("NewVersionURL", "https://updates.example/new-version-iinstall-reborn/");
        props.setProperty("NewVersionAutoCheck", "false");

        props.store(os, null);
        os.close();
      } catch (Exception e1) {
        logger.info("An error occurred when opening property file: " + e.getMessage());
        JOptionPane.showMessageDialog(frame, "An error occurred when opening property file:\n\n" + e.getMessage(), "iInstall Reborn - Creator", JOptionPane.INFORMATION_MESSAGE);
      }
    } catch (Exception e) {
      logger.info("An error occurred when opening property file: " + e.getMessage());
      JOptionPane.showMessageDialog(frame, "An error occurred when opening property file:\n\n" + e.getMessage(), "iInstall Reborn - Creator", JOptionPane.INFORMATION_MESSAGE);
    }
    
    // Check for new version
    try {
      // The check receives the settings file name and the update button. Any exception only
      // produces an information dialog.
      new checkForNewVersion("iinstcrt.prop", "V01.50", checkForNewVersion.InfoType.HTML, updateButton, "iInstall Reborn - Creator", frame, "/dk/jw/iinstall/creator/iseries.png");
    } catch (Exception e) {
      
      logger.info("An error occurred when checking for new version of software: " + e.getMessage());
      JOptionPane.showMessageDialog(frame, "An error occurred when checking for new version of software:\n\n" + e.getMessage(), "iInstall Reborn - Creator", JOptionPane.INFORMATION_MESSAGE);
      
    }
    
    updateButton.setFont(new Font("Tahoma", Font.PLAIN, 11));
    updateButton.setBounds(279, 285, 217, 23);

    whatToDoPanel.add(updateButton);


    //-------------------------------------------------------------------------------
    // Panel for 'Edit existing installation package
    //-------------------------------------------------------------------------------
    JPanel editDefPanel = new JPanel();                                             // Panel for 'Edit existing installation package
    editDefPanel.setLayout(null);
    editDefPanel.setName("Edit existing installation package");
    cardPanel.add(editDefPanel, "Edit existing installation package");             // Add panel to card panel
    
    JPanel editHeaderPanel = new JPanel();
    editHeaderPanel.setLayout(null);
    editHeaderPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
    editHeaderPanel.setBackground(Color.WHITE);
    editHeaderPanel.setBounds(0, 0, 510, 67);
    editDefPanel.add(editHeaderPanel);
    
    JLabel editTitleLabel = new JLabel("Edit existing installation package script");
    editTitleLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
    editTitleLabel.setBounds(10, 11, 240, 14);
    editHeaderPanel.add(editTitleLabel);
    
    JLabel editDescLabel = new JLabel("Load existing installation package definition");
    editDescLabel.setFont(new Font("Tahoma", Font.PLAIN, 11));
    editDescLabel.setBounds(20, 36, 230, 14);
    editHeaderPanel.add(editDescLabel);
    
    JLabel lblFile = new JLabel("Script file:");
    lblFile.setFont(new Font("Tahoma", Font.PLAIN, 11));
    lblFile.setBounds(23, 83, 65, 23);
    editDefPanel.add(lblFile);
    
    editScriptLabel.setFont(new Font("Tahoma", Font.PLAIN, 11));
    editScriptLabel.setBounds(107, 82, 377, 23);
    editDefPanel.add(editScriptLabel);
    
    loadButton = new JButton("Load");
    loadButton.addActionListener(new LoadButtonListener(this));
    loadButton.setFont(new Font("Tahoma", Font.PLAIN, 11));
    loadButton.setBounds(397, 116, 87, 23);
    editDefPanel.add(loadButton);
    
    //-------------------------------------------------------------------------------
    // Panel for host, user and name
    //-------------------------------------------------------------------------------
    final JPanel hostPanel = new JPanel();                                           // Panel for host, user and password
    hostPanel.setLayout(null);
    hostPanel.setName("Host information");
    cardPanel.add(hostPanel, "Host information");                               // Add panel to card panel name
    
    JPanel hostHeaderPanel = new JPanel();
    hostHeaderPanel.setLayout(null);
    hostHeaderPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
    hostHeaderPanel.setBackground(Color.WHITE);
    hostHeaderPanel.setBounds(0, 0, 510, 67);
    hostPanel.add(hostHeaderPanel);
    
    JLabel hostTitleLabel = new JLabel("Host");
    hostTitleLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
    hostTitleLabel.setBounds(10, 11, 142, 14);
    hostHeaderPanel.add(hostTitleLabel);
    
    JLabel hostDescLabel = new JLabel("Enter connection information for the host");
    hostDescLabel.setFont(new Font("Tahoma", Font.PLAIN, 11));
    hostDescLabel.setBounds(20, 36, 220, 14);
    hostHeaderPanel.add(hostDescLabel);
    
    final JLabel hostNameLabel = new JLabel("IBM i IP or Name");
    hostNameLabel.setFont(new Font("Tahoma", Font.PLAIN, 11));
    hostNameLabel.setBounds(33, 110, 91, 14);
    hostPanel.add(hostNameLabel);
    
    final JLabel userNameLabel = new JLabel("User profile");
    userNameLabel.setFont(new Font("Tahoma", Font.PLAIN, 11));
    userNameLabel.setBounds(33, 145, 80, 14);
    hostPanel.add(userNameLabel);
    
    final JLabel passwordLabel = new JLabel("Password");
    passwordLabel.setFont(new Font("Tahoma", Font.PLAIN, 11));
    passwordLabel.setBounds(33, 180, 46, 14);
    hostPanel.add(passwordLabel);

    saveInSettingsCheck = new JCheckBox("Save in settingsfile");
    saveInSettingsCheck.setFont(new Font("Tahoma", Font.PLAIN, 11));
    saveInSettingsCheck.setBounds(173, 204, 131, 23);
    hostPanel.add(saveInSettingsCheck);
    
    userField = new JTextField();
    userField.setFont(new Font("Tahoma", Font.PLAIN, 11));
    userField.setBounds(173, 142, 121, 20);
    hostPanel.add(userField);
    userField.setColumns(10);

    passwordField = new JPasswordField();
    passwordField.setFont(new Font("Tahoma", Font.PLAIN, 11));
    passwordField.setBounds(173, 177, 121, 20);
    hostPanel.add(passwordField);
    
    hostField = new JTextField();
    hostField.setFont(new Font("Tahoma", Font.PLAIN, 11));
    hostField.setBounds(173, 107, 121, 20);
    hostPanel.add(hostField);
    hostField.setColumns(10);
    
    JLabel workLibLabel = new JLabel("/QSYS.LIB lib for workfiles");
    workLibLabel.setFont(new Font("Tahoma", Font.PLAIN, 11));
    workLibLabel.setBounds(33, 265, 130, 14);
    hostPanel.add(workLibLabel);
    
    JPanel behindHostPanel = new JPanel();
    behindHostPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
    behindHostPanel.setBounds(10, 78, 491, 162);
    hostPanel.add(behindHostPanel);
    behindHostPanel.setLayout(null);
    
    JPanel workLibPanel = new JPanel();
    workLibPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
    workLibPanel.setBounds(10, 244, 491, 58);
    hostPanel.add(workLibPanel);
    workLibPanel.setLayout(null);
    
    JLabel workLibNoteLabel = new JLabel("<html>(Enter just the library name, e.g. 'MYLIB')</html>");
    workLibNoteLabel.setBounds(295, 14, 121, 28);
    workLibPanel.add(workLibNoteLabel);
    workLibNoteLabel.setFont(new Font("Tahoma", Font.PLAIN, 11));
    
    workLibField = new JTextField();
    workLibField.setBounds(164, 18, 121, 20);
    workLibPanel.add(workLibField);
    workLibField.setFont(new Font("Tahoma", Font.PLAIN, 11));
    workLibField.addKeyListener(new UpperCaseKeyFilter(this));

    //-------------------------------------------------------------------------------
    // Panel for basic settings for installation package
    //-------------------------------------------------------------------------------
    final JPanel defPanel = new JPanel();                                           // Panel for basic settings for installation package
    defPanel.setName("Settings for installation package");
    cardPanel.add(defPanel, "Settings for installation package");                   // Add panel to card panel name
    defPanel.setLayout(null);
    
    JPanel settingsHeaderPanel = new JPanel();
    settingsHeaderPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
    settingsHeaderPanel.setBackground(Color.WHITE);
    settingsHeaderPanel.setBounds(0, 0, 510, 67);
    defPanel.add(settingsHeaderPanel);
    settingsHeaderPanel.setLayout(null);
    
    JLabel settingsTitleLabel = new JLabel("Settings for installation package");
    settingsTitleLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
    settingsTitleLabel.setBounds(10, 11, 194, 14);
    settingsHeaderPanel.add(settingsTitleLabel);
    
    JLabel settingsDescLabel = new JLabel("Information about installation package");
    settingsDescLabel.setFont(new Font("Tahoma", Font.PLAIN, 11));
    settingsDescLabel.setBounds(20, 36, 202, 14);
    settingsHeaderPanel.add(settingsDescLabel);

    JLabel titleFieldLabel = new JLabel("Title for installation package:");
    titleFieldLabel.setFont(new Font("Tahoma", Font.PLAIN, 11));
    titleFieldLabel.setBounds(20, 90, 148, 14);
    defPanel.add(titleFieldLabel);
    
    titleField = new JTextField();
    titleField.setText("My new installation package");
    titleField.setBounds(178, 87, 301, 20);
    defPanel.add(titleField);
    titleField.setColumns(10);

    JLabel settingsFeaturesLabel = new JLabel("Select features:");
    settingsFeaturesLabel.setFont(new Font("Tahoma", Font.PLAIN, 11));
    settingsFeaturesLabel.setBounds(20, 128, 100, 14);
    defPanel.add(settingsFeaturesLabel);
    
    welcomeCheck = new JCheckBox("Include a welcome text");
    welcomeCheck.addActionListener(new WelcomeTextToggleListener(this));
    welcomeCheck.setFont(new Font("Tahoma", Font.PLAIN, 11));
    welcomeCheck.setBounds(178, 124, 163, 23);
    defPanel.add(welcomeCheck);
    
    finishedCheck = new JCheckBox("Include a finished text");
    finishedCheck.addActionListener(new FinishedTextToggleListener(this));
    finishedCheck.setFont(new Font("Tahoma", Font.PLAIN, 11));
    finishedCheck.setBounds(178, 176, 163, 23);
    defPanel.add(finishedCheck);
    
    licenseCodeCheck = new JCheckBox("Ask for License Code");
    licenseCodeCheck.addActionListener(new LicenseCodeToggleListener(this));
    licenseCodeCheck.setFont(new Font("Tahoma", Font.PLAIN, 11));
    licenseCodeCheck.setBounds(178, 202, 163, 23);
    defPanel.add(licenseCodeCheck);

    specificUserCheck.addActionListener(new SpecificUserToggleListener(this));
    // Both authority options are hidden but are still saved to and loaded from the script.
    specificUserCheck.setVisible(false);
    specificUserCheck.addActionListener(new ClearMustHaveAuthListener(this));
    specificUserCheck.setFont(new Font("Tahoma", Font.PLAIN, 11));
    specificUserCheck.setBounds(178, 257, 253, 23);
    defPanel.add(specificUserCheck);

    mustHaveAuthCheck.addChangeListener(new MustHaveAuthChangeListener(this));
    mustHaveAuthCheck.setVisible(false);
    mustHaveAuthCheck.addActionListener(new ClearSpecificUserListener(this));
    mustHaveAuthCheck.setFont(new Font("Tahoma", Font.PLAIN, 11));
    mustHaveAuthCheck.setBounds(178, 283, 282, 23);
    defPanel.add(mustHaveAuthCheck);

    licenseAgreementCheck = new JCheckBox("License agreement text");
    licenseAgreementCheck.addActionListener(new LicenseAgreementToggleListener(this));
    licenseAgreementCheck.setFont(new Font("Tahoma", Font.PLAIN, 11));
    licenseAgreementCheck.setBounds(178, 150, 163, 23);
    defPanel.add(licenseAgreementCheck);

    endCmdCheck = new JCheckBox("Run command at end of installation");
    endCmdCheck.addActionListener(new AskForEndCmdToggleListener(this));
    endCmdCheck.setFont(new Font("Tahoma", Font.PLAIN, 11));
    endCmdCheck.setBounds(178, 228, 301, 23);
    defPanel.add(endCmdCheck);

    //-------------------------------------------------------------------------------
    // Panel for welcome text
    //-------------------------------------------------------------------------------
    final JPanel welcomePanel = new JPanel();                                       // Panel for welcome txet
    welcomePanel.setName("Welcome text");
    cardPanel.add(welcomePanel, "Welcome text");                                    // Add panel to panel name
    welcomePanel.setLayout(null);
    
    JPanel welcomeHeaderPanel = new JPanel();
    welcomeHeaderPanel.setBounds(0, 0, 510, 67);
    welcomeHeaderPanel.setLayout(null);
    welcomeHeaderPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
    welcomeHeaderPanel.setBackground(Color.WHITE);
    welcomePanel.add(welcomeHeaderPanel);
    
    JLabel welcomeTitleLabel = new JLabel("Welcome text");
    welcomeTitleLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
    welcomeTitleLabel.setBounds(10, 11, 142, 14);
    welcomeHeaderPanel.add(welcomeTitleLabel);
    
    JLabel welcomeDescLabel = new JLabel("Type the text to be shown before the installation starts");
    welcomeDescLabel.setFont(new Font("Tahoma", Font.PLAIN, 11));
    welcomeDescLabel.setBounds(20, 36, 389, 14);
    welcomeHeaderPanel.add(welcomeDescLabel);
    
    JScrollPane welcomeScrollPane = new JScrollPane();
    welcomeScrollPane.setBounds(25, 78, 459, 224);
    welcomePanel.add(welcomeScrollPane);
    
    welcomeArea = new JTextArea();
    welcomeArea.addKeyListener(new WelcomeTextKeyListener(this));
    welcomeArea.setWrapStyleWord(true);
    welcomeArea.setLineWrap(true);
    welcomeArea.setFont(new Font("Tahoma", Font.PLAIN, 11));
    welcomeScrollPane.setViewportView(welcomeArea);

    //-------------------------------------------------------------------------------
    // Panel for license agreement text
    //-------------------------------------------------------------------------------
    final JPanel licensePanel = new JPanel();                                       // Panel for license argreement txet
    cardPanel.add(licensePanel, "License agreement");                               // Add panel to panel name
    licensePanel.setLayout(null);
    // This name differs from the card key "License agreement". CardLayout shows cards by the key,
    // so it does not affect navigation.
    licensePanel.setName("Include Welcome text");

    JPanel licenseHeaderPanel = new JPanel();
    licenseHeaderPanel.setLayout(null);
    licenseHeaderPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
    licenseHeaderPanel.setBackground(Color.WHITE);
    licenseHeaderPanel.setBounds(0, 0, 510, 67);
    licensePanel.add(licenseHeaderPanel);
    
    JLabel licenseTitleLabel = new JLabel("License agreement text");
    licenseTitleLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
    licenseTitleLabel.setBounds(10, 11, 142, 14);
    licenseHeaderPanel.add(licenseTitleLabel);
    
    JLabel licenseDescLabel = new JLabel("Type a text to be displayed as license agreement that the user must accept before installing");
    licenseDescLabel.setFont(new Font("Tahoma", Font.PLAIN, 11));
    licenseDescLabel.setBounds(20, 36, 465, 14);
    licenseHeaderPanel.add(licenseDescLabel);
    
    JScrollPane licenseScrollPane = new JScrollPane();
    licenseScrollPane.setBounds(25, 78, 459, 206);
    licensePanel.add(licenseScrollPane);
    
    licenseArea = new JTextArea();
    licenseArea.addKeyListener(new LicenseAgreementKeyListener(this));
    licenseArea.setWrapStyleWord(true);
    licenseArea.setTabSize(8);
    licenseArea.setRows(0);
    licenseArea.setLineWrap(true);
    licenseArea.setForeground(Color.BLACK);
    licenseArea.setFont(new Font("Tahoma", Font.PLAIN, 11));
    licenseArea.setEnabled(true);
    licenseArea.setEditable(true);
    licenseArea.setDropMode(DropMode.USE_SELECTION);
    licenseArea.setColumns(0);
    licenseArea.setBackground(Color.WHITE);
    licenseScrollPane.setViewportView(licenseArea);

    //-------------------------------------------------------------------------------
    // Panel for finished text
    //-------------------------------------------------------------------------------
    final JPanel finishedPanel = new JPanel();                                      // Panel for finished text
    cardPanel.add(finishedPanel, "Finished text");                                  // Add panel to card panel name
    finishedPanel.setLayout(null);

    JPanel finishedHeaderPanel = new JPanel();
    finishedHeaderPanel.setLayout(null);
    finishedHeaderPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
    finishedHeaderPanel.setBackground(Color.WHITE);
    finishedHeaderPanel.setBounds(0, 0, 510, 67);
    finishedPanel.add(finishedHeaderPanel);
    
    JLabel finishedTitleLabel = new JLabel("Finished text");
    finishedTitleLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
    finishedTitleLabel.setBounds(10, 11, 142, 14);
    finishedHeaderPanel.add(finishedTitleLabel);
    
    JLabel finishedDescLabel = new JLabel("Type a text to be displayed to the user when objects has been installed");
    finishedDescLabel.setFont(new Font("Tahoma", Font.PLAIN, 11));
    finishedDescLabel.setBounds(20, 36, 349, 14);
    finishedHeaderPanel.add(finishedDescLabel);
    
    JScrollPane finishedScrollPane = new JScrollPane();
    finishedScrollPane.setBounds(25, 78, 459, 224);
    finishedPanel.add(finishedScrollPane);
    
    finishArea = new JTextArea();
    finishArea.addKeyListener(new FinishedTextKeyListener(this));
    finishArea.setWrapStyleWord(true);
    finishArea.setLineWrap(true);
    finishArea.setFont(new Font("Tahoma", Font.PLAIN, 11));
    finishedScrollPane.setViewportView(finishArea);
    
    //-------------------------------------------------------------------------------
    // Panel for license code
    //-------------------------------------------------------------------------------
    JPanel licenseCodePanel = new JPanel();                                         // Panel for license code
    licenseCodePanel.setName("License code");                                       // Set name of panel
    cardPanel.add(licenseCodePanel, "License code");                                  // Add panel to card panel name
    licenseCodePanel.setLayout(null);

    JPanel licenseCodeHeaderPanel = new JPanel();
    licenseCodeHeaderPanel.setBounds(0, 0, 510, 67);
    licenseCodePanel.add(licenseCodeHeaderPanel);
    licenseCodeHeaderPanel.setLayout(null);
    licenseCodeHeaderPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
    licenseCodeHeaderPanel.setBackground(Color.WHITE);
    
    JLabel licenseCodeTitleLabel = new JLabel("License Code");
    licenseCodeTitleLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
    licenseCodeTitleLabel.setBounds(10, 11, 142, 14);
    licenseCodeHeaderPanel.add(licenseCodeTitleLabel);
    
    JLabel licenseCodeDescLabel = new JLabel("Select the type of License Code the user must key in, and how to apply it");
    licenseCodeDescLabel.setFont(new Font("Tahoma", Font.PLAIN, 11));
    licenseCodeDescLabel.setBounds(20, 36, 379, 14);
    licenseCodeHeaderPanel.add(licenseCodeDescLabel);
    
    JLabel licenseLenLabel = new JLabel("Length of License Code:");
    licenseLenLabel.setFont(new Font("Tahoma", Font.PLAIN, 11));
    licenseLenLabel.setBounds(90, 77, 135, 14);
    licenseCodePanel.add(licenseLenLabel);

    licenseLengthField = new JTextField();
    licenseLengthField.addKeyListener(new DigitOnlyKeyListener(this));
    licenseLengthField.setColumns(3);
    licenseLengthField.setBounds(235, 74, 35, 20);
    licenseCodePanel.add(licenseLengthField);
    
    JLabel programLabel = new JLabel("License Code command:");
    programLabel.setFont(new Font("Tahoma", Font.PLAIN, 11));
    programLabel.setBounds(90, 101, 129, 14);
    licenseCodePanel.add(programLabel);
    
    licenseProgramField = new JTextField();
    licenseProgramField.addKeyListener(new LicenseProgramKeyListener(this));
    licenseProgramField.setBounds(235, 98, 250, 20);
    licenseCodePanel.add(licenseProgramField);
    licenseProgramField.setColumns(10);
    
    JLabel typeLabel = new JLabel("Type of License Code:");
    typeLabel.setFont(new Font("Tahoma", Font.PLAIN, 11));
    typeLabel.setBounds(90, 122, 107, 14);
    licenseCodePanel.add(typeLabel);
    
    hexRadio = new JRadioButton("Hex");
    hexRadio.addActionListener(new HexRadioListener(this));
    hexRadio.setFont(new Font("Tahoma", Font.PLAIN, 11));
    hexRadio.setBounds(235, 122, 159, 14);
    licenseCodePanel.add(hexRadio);
    // Hex is the default code type, stored as 0 by saveDist.
    hexRadio.setSelected(true);
    
    numbersRadio = new JRadioButton("Numbers");
    numbersRadio.addActionListener(new NumbersRadioListener(this));
    numbersRadio.setFont(new Font("Tahoma", Font.PLAIN, 11));
    numbersRadio.setBounds(235, 142, 200, 14);
    licenseCodePanel.add(numbersRadio);
    
    alphanumericRadio = new JRadioButton("Alfanumeric");
    alphanumericRadio.addActionListener(new AlphanumericRadioListener(this));
    alphanumericRadio.setFont(new Font("Tahoma", Font.PLAIN, 11));
    alphanumericRadio.setBounds(235, 162, 200, 14);
    licenseCodePanel.add(alphanumericRadio);
    
    // The group keeps exactly one code type selected.
    ButtonGroup group = new ButtonGroup();
    group.add(hexRadio);
    group.add(numbersRadio);
    group.add(alphanumericRadio);
    
    JLabel licenseNoteLabel = new JLabel("<html><u>Please note</u><br>In the <i>License Code command</i> field, you can enter the replacement value %INSTLIB% which refers to the latest QSYS library used for installation. The License Code entered by the user, is represented by the value %LICCODE%.<br><br>Example of call to License Code install command:<br>\r\nCALL %INSTLIB%/MYLICPGM ('%LICCODE%')</html>");
    licenseNoteLabel.setFont(new Font("Tahoma", Font.PLAIN, 11));
    licenseNoteLabel.setVerticalAlignment(SwingConstants.TOP);
    licenseNoteLabel.setBounds(90, 183, 371, 119);
    licenseCodePanel.add(licenseNoteLabel);

    //-------------------------------------------------------------------------------
    // Panel for command to run at end of installation
    //-------------------------------------------------------------------------------
    JPanel endCmdPanel = new JPanel();                                         // Panel for command to run at end of installation
    endCmdPanel.setName("Command to run at end of installation");                                       // Set name of panel
    cardPanel.add(endCmdPanel, "Command to run at end of installation");                                  // Add panel to card panel name
    endCmdPanel.setLayout(null);

    JPanel endCmdHeaderPanel = new JPanel();
    endCmdHeaderPanel.setLayout(null);
    endCmdHeaderPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
    endCmdHeaderPanel.setBackground(Color.WHITE);
    endCmdHeaderPanel.setBounds(0, 0, 510, 67);
    endCmdPanel.add(endCmdHeaderPanel);
    
    JLabel endCmdTitleLabel = new JLabel("Command to run at end of installation");
    endCmdTitleLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
    endCmdTitleLabel.setBounds(10, 11, 234, 14);
    endCmdHeaderPanel.add(endCmdTitleLabel);
    
    JLabel endCmdDescLabel = new JLabel("Enter a command to run at end of successful installation");
    endCmdDescLabel.setFont(new Font("Tahoma", Font.PLAIN, 11));
    endCmdDescLabel.setBounds(20, 36, 292, 14);
    endCmdHeaderPanel.add(endCmdDescLabel);
    
    JLabel endCmdLabel = new JLabel("Command to run:");
    endCmdLabel.setFont(new Font("Tahoma", Font.PLAIN, 11));
    endCmdLabel.setBounds(90, 120, 129, 14);
    endCmdPanel.add(endCmdLabel);
    
    endCmdField = new JTextField();
    endCmdField.setColumns(10);
    endCmdField.setBounds(235, 117, 250, 20);
    endCmdPanel.add(endCmdField);
    
    JLabel endCmdNoteLabel = new JLabel("<html><u>Please note</u><br>In the <i>Command to run</i> field, you can enter the replacement value %INSTLIB% which refers to the latest QSYS library used for installation. <br><br>Example of a command to call:<br>\r\nCALL %INSTLIB%/MYSETUPPGM ('%INSTLIB%')</html>");
    endCmdNoteLabel.setVerticalAlignment(SwingConstants.TOP);
    endCmdNoteLabel.setFont(new Font("Tahoma", Font.PLAIN, 11));
    endCmdNoteLabel.setBounds(90, 161, 371, 119);
    endCmdPanel.add(endCmdNoteLabel);

    //-------------------------------------------------------------------------------
    // Panel for selecting user profile authority
    //-------------------------------------------------------------------------------
    final JPanel profilePanel = new JPanel();                                       // Panel for selection of user profile
    profilePanel.setLayout(null);
    cardPanel.add(profilePanel, "Install specific user profile");                                       // Add panel to panel name
    
    JPanel profileHeaderPanel = new JPanel();
    profileHeaderPanel.setLayout(null);
    profileHeaderPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
    profileHeaderPanel.setBackground(Color.WHITE);
    profileHeaderPanel.setBounds(0, 0, 510, 67);
    profilePanel.add(profileHeaderPanel);
    
    JLabel profileTitleLabel = new JLabel("Create new distribution");
    profileTitleLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
    profileTitleLabel.setBounds(10, 11, 142, 14);
    profileHeaderPanel.add(profileTitleLabel);
    
    JLabel profileDescLabel = new JLabel("Install using specific user profile");
    profileDescLabel.setFont(new Font("Tahoma", Font.PLAIN, 11));
    profileDescLabel.setBounds(20, 36, 184, 14);
    profileHeaderPanel.add(profileDescLabel);
    
    JPanel authPanel = new JPanel();                                                // Panel for user profile having authority
    authPanel.setLayout(null);
    cardPanel.add(authPanel, "Install having special authority");                                       // Add panel to panel name
    
    JPanel authHeaderPanel = new JPanel();
    authHeaderPanel.setLayout(null);
    authHeaderPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
    authHeaderPanel.setBackground(Color.WHITE);
    authHeaderPanel.setBounds(0, 0, 510, 67);
    authPanel.add(authHeaderPanel);
    
    JLabel authTitleLabel = new JLabel("Create new distribution");
    authTitleLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
    authTitleLabel.setBounds(10, 11, 142, 14);
    authHeaderPanel.add(authTitleLabel);
    
    JLabel authDescLabel = new JLabel("Installing user profile must have specific authority");
    authDescLabel.setFont(new Font("Tahoma", Font.PLAIN, 11));
    authDescLabel.setBounds(20, 36, 248, 14);
    authHeaderPanel.add(authDescLabel);

    //-------------------------------------------------------------------------------
    // Panel for adding objects and distribution groups
    //-------------------------------------------------------------------------------
    final JPanel groupsPanel = new JPanel();
    cardPanel.add(groupsPanel, "Groups and objects");                  // Add panel to panel name
    groupsPanel.setLayout(null);
    
    JPanel groupsHeaderPanel = new JPanel();
    groupsHeaderPanel.setBounds(0, 0, 510, 67);
    groupsHeaderPanel.setLayout(null);
    groupsHeaderPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
    groupsHeaderPanel.setBackground(Color.WHITE);
    groupsPanel.add(groupsHeaderPanel);
    
    JLabel groupsTitleLabel = new JLabel("Groups and objects to distribute");
    groupsTitleLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
    groupsTitleLabel.setBounds(10, 11, 203, 14);
    groupsHeaderPanel.add(groupsTitleLabel);
    
    JLabel groupsDescLabel = new JLabel("Groups containing objects to distribute");
    groupsDescLabel.setFont(new Font("Tahoma", Font.PLAIN, 11));
    groupsDescLabel.setBounds(20, 36, 248, 14);
    groupsHeaderPanel.add(groupsDescLabel);
    
    JScrollPane groupTreeScollPane = new JScrollPane();
    groupTreeScollPane.setBounds(10, 78, 335, 224);
    groupTreeScollPane.setViewportBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
    groupsPanel.add(groupTreeScollPane);
    groupTree = new JTree();
    // The root is hidden, so groups appear as top-level entries with their own handles.
    groupTree.setRootVisible(false);
    groupTree.setShowsRootHandles(true);
    final JButton addObjectButton = new JButton("Add object to group");
    final JButton editGroupButton = new JButton("Edit");

    editGroupButton.addActionListener(new EditTreeActionListener(this));

    final JButton removeButton = new JButton("Remove");
    removeButton.addActionListener(new RemoveNodeListener(this));
      
    final JButton addGroupButton = new JButton("Add new group");

    DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
    DefaultMutableTreeNode groupNode = new DefaultMutableTreeNode("Group 1");
    // A new package starts with one empty group.
    root.add(groupNode);
    
    // Create treemodel with root as its 'root'
    final DefaultTreeModel treemodel = new DefaultTreeModel(root);

    groupTree.setModel(treemodel);
    groupTree.addTreeSelectionListener(new TreeSelectionHandler(this, addObjectButton, editGroupButton, removeButton, addGroupButton));
    groupTree.setFont(new Font("Tahoma", Font.PLAIN, 11));
    groupTreeScollPane.setViewportView(groupTree);

    addObjectButton.addActionListener(new AddObjectActionListener(this));
    addObjectButton.setEnabled(false);
    addObjectButton.setFont(new Font("Tahoma", Font.PLAIN, 11));
    addObjectButton.setBounds(355, 209, 145, 23);
    groupsPanel.add(addObjectButton);
    
    editGroupButton.setFont(new Font("Tahoma", Font.PLAIN, 11));
    editGroupButton.setEnabled(false);
    editGroupButton.setBounds(355, 243, 145, 23);
    groupsPanel.add(editGroupButton);
    
    removeButton.setFont(new Font("Tahoma", Font.PLAIN, 11));
    removeButton.setEnabled(false);
    removeButton.setBounds(355, 279, 145, 23);
    groupsPanel.add(removeButton);
    
    addGroupButton.addActionListener(new AddGroupListener(this, addObjectButton, editGroupButton, removeButton, addGroupButton));
    addGroupButton.setFont(new Font("Tahoma", Font.PLAIN, 11));
    addGroupButton.setBounds(355, 177, 145, 23);
    groupsPanel.add(addGroupButton);
    
    //-------------------------------------------------------------------------------
    // Panel for saving definition of installation package
    //-------------------------------------------------------------------------------
    final JPanel savePanel = new JPanel();                            // Panel for saving the installation package script
    cardPanel.add(savePanel, "Save installation package script");         // Add panel to card panel name
    savePanel.setLayout(null);
    
    JPanel saveHeaderPanel = new JPanel();
    saveHeaderPanel.setLayout(null);
    saveHeaderPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
    saveHeaderPanel.setBackground(Color.WHITE);
    saveHeaderPanel.setBounds(0, 0, 510, 67);
    savePanel.add(saveHeaderPanel);
    
    JLabel saveTitleLabel = new JLabel("Save installation package script");
    saveTitleLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
    saveTitleLabel.setBounds(10, 11, 196, 14);
    saveHeaderPanel.add(saveTitleLabel);
    
    JLabel saveDescLabel = new JLabel("Save the definitions of the installation package script to file");
    saveDescLabel.setFont(new Font("Tahoma", Font.PLAIN, 11));
    saveDescLabel.setBounds(20, 36, 308, 14);
    saveHeaderPanel.add(saveDescLabel);
    
    JLabel saveFileLabel = new JLabel("Script file:");
    saveFileLabel.setFont(new Font("Tahoma", Font.PLAIN, 11));
    saveFileLabel.setBounds(23, 83, 65, 23);
    savePanel.add(saveFileLabel);
    
    saveScriptLabel.setFont(new Font("Tahoma", Font.PLAIN, 11));
    saveScriptLabel.setBounds(107, 82, 377, 23);
    savePanel.add(saveScriptLabel);
    
    saveButton = new JButton("Save");
    saveButton.addActionListener(new SaveListener(this));
    saveButton.setFont(new Font("Tahoma", Font.PLAIN, 11));
    saveButton.setBounds(397, 148, 87, 23);
    savePanel.add(saveButton);
    
    JButton saveAsButton = new JButton("Save As");
    saveAsButton.addActionListener(new SaveAsListener(this));
    saveAsButton.setFont(new Font("Tahoma", Font.PLAIN, 11));
    saveAsButton.setBounds(397, 114, 87, 23);
    savePanel.add(saveAsButton);

    //-------------------------------------------------------------------------------
    // Panel for building the installation package
    //-------------------------------------------------------------------------------
    JPanel buildPanel = new JPanel();
    cardPanel.add(buildPanel, "Create installation package");
    buildPanel.setLayout(null);

    JPanel buildHeaderPanel = new JPanel();
    buildHeaderPanel.setLayout(null);
    buildHeaderPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
    buildHeaderPanel.setBackground(Color.WHITE);
    buildHeaderPanel.setBounds(0, 0, 510, 67);
    buildPanel.add(buildHeaderPanel);
    
    JLabel buildTitleLabel = new JLabel("Create installation package");
    buildTitleLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
    buildTitleLabel.setBounds(10, 11, 165, 14);
    buildHeaderPanel.add(buildTitleLabel);
    
    JLabel buildDescLabel = new JLabel("Build a Executable JAR file containing installation program, objects and scripts");
    buildDescLabel.setFont(new Font("Tahoma", Font.PLAIN, 11));
    buildDescLabel.setBounds(20, 36, 391, 14);
    buildHeaderPanel.add(buildDescLabel);

    buildButton.addActionListener(new BuildListener(this));
    buildButton.setFont(new Font("Tahoma", Font.PLAIN, 11));
    buildButton.setBounds(400, 279, 89, 23);
    buildPanel.add(buildButton);
    
    JLabel buildStatusLabel = new JLabel("Status of build:");
    buildStatusLabel.setFont(new Font("Tahoma", Font.PLAIN, 11));
    buildStatusLabel.setBounds(20, 82, 89, 14);
    buildPanel.add(buildStatusLabel);
    
    JScrollPane buildScrollPane = new JScrollPane();
    buildScrollPane.setBounds(20, 107, 470, 168);
    buildPanel.add(buildScrollPane);
    
    buildLog = new JTextArea();
    buildLog.setWrapStyleWord(true);
    buildLog.setFont(new Font("Tahoma", Font.PLAIN, 11));
    buildLog.setEditable(false);
    buildLog.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
    buildScrollPane.setViewportView(buildLog);
    
    JLabel targetReleaseLabel = new JLabel("Target release of OS/400:");
    targetReleaseLabel.setFont(new Font("Tahoma", Font.PLAIN, 11));
    targetReleaseLabel.setBounds(150, 285, 136, 14);
    buildPanel.add(targetReleaseLabel);
    
    // Filled by getSupVersions, or on the command line with the single release given.
    targetReleaseCombo = new JComboBox();
    targetReleaseCombo.setFont(new Font("Tahoma", Font.PLAIN, 11));
    targetReleaseCombo.setBounds(296, 280, 89, 21);
    buildPanel.add(targetReleaseCombo);
    
    versionLabel.setFont(new Font("Tahoma", Font.PLAIN, 8));
    versionLabel.setBounds(10, 332, 46, 14);
    frame.getContentPane().add(versionLabel);
    
    // Adding a Help button
    helpButton = new JButton("Help");
    helpButton.setIcon(new ImageIcon(iinstcrt.class.getResource("/dk/jw/iinstall/creator/QuestionMark.png")));
    helpButton.addActionListener(new HelpListener(this));
    helpButton.setFont(new Font("Tahoma", Font.PLAIN, 11));
    helpButton.setBounds(152, 328, 89, 23);
    frame.getContentPane().add(helpButton);
    
    //-------------------------------------------------------------------------------
    // Setup buttons for application
    //-------------------------------------------------------------------------------
    nextButton.addActionListener(new NextListener(this));
    backButton.addActionListener(new BackListener(this));
    
    //-------------------------------------------------------------------------------
    // Show first panel
    //-------------------------------------------------------------------------------
    pushAndShow("What to do");                                                     // Show panel 'What to do'
  }

  /**
   * @param connectTo The system to connect to
   * @param host Name or IP address of the host
   * @param userId User profile to sign on with
   * @param password Password of the user profile
   * @return true if the connection was established
   * Method to connect to an as400
   */
  final boolean connectToHost(AS400 connectTo, String host, String userId, String password) {
    logger.info("ConnectToIBMI: Start");                                  // Log

    boolean as400Connected;                                                 // The return value
    
    try {
      // An existing connection is dropped first so the AS400 object can take a new system name,
      // user and password.
      if (connectTo.isConnected()) {                                         // Already connected to an AS/400
        logger.info("ConnectToIBMI: Is connected to IBM i "
            + connectTo.getSystemName() + ". Will disconnect");           // Log
        connectTo.resetAllServices();
      }                                                                     // End-if already connected
      connectTo.setSystemName(host);
      connectTo.setUserId(userId);
      connectTo.setPassword(password);

      logger.info("ConnectToIBMI: Validate Signon");                        // Log
      // validateSignon throws AS400SecurityException when the host rejects the user or password.
      // It is caught separately to show the host's message text.
      connectTo.validateSignon();
      logger.info("ConnectToIBMI: Connect to service Central");             // Log
      // Central, Signon and Command are opened here. A failure on any of them makes the method
      // return false.
      connectTo.connectService(AS400.CENTRAL);
      logger.info("ConnectToIBMI: Connect to service Signon");              // Log
      connectTo.connectService(AS400.SIGNON);
      logger.info("ConnectToIBMI: Connect to service Command");             // Log
      connectTo.connectService(AS400.COMMAND);
      // true only when sign-on and all three service connections succeeded.
      as400Connected = true;
    } catch (AS400SecurityException e) {                                    // If security exception occurs
      logger.info("ConnectToIBMI: An error was returned from the host: "
          + e.getMessage());                                                // Log
      JOptionPane.showMessageDialog(frame, "An error was returned from the host:\n\n" +  // Write out error
          e.getMessage(), "iInstall Reborn - Creator", JOptionPane.ERROR_MESSAGE);
      as400Connected = false;
    } catch (Exception e) {                                                 // If exception occurs
      logger.info("ConnectToIBMI: An error has occured trying to connect to the host: "
          + e.toString() );                                                 // Log
      JOptionPane.showMessageDialog(frame, "An error has occured trying to connect to the host:\n\n" +  // Write out error
          e.toString(), "iInstall Reborn - Creator", JOptionPane.ERROR_MESSAGE);
      as400Connected = false;
    }

    logger.info("ConnectToIBMI: End: " + as400Connected);                                           // Log
    return as400Connected;
  }

  /**
   * @param connectTo The system to check on
   * @param lib The library that needs *CHANGE authority
   * @return true if all needed authorities are available
   * This method checks that the connect user has the authority *CHANGE of the library given,
   * and *USE authority to the commands needed for the build.
   */
  boolean checkNeededAuth(AS400 connectTo, String lib) {
    CommandCall commandCall = new CommandCall(connectTo); // Inititate call
    boolean authorizationOk = false;                      // Flag to indicate if needed authority is available
    String message = "";                                // Message presented by error
    
    logger.info("CheckNeededAuth: Start");              // Log    

    try {
      // Each check runs only while all earlier ones passed, so the first failure stops the chain.
      // For example, lacking *CHANGE on the library skips all five command checks.
      authorizationOk = commandCall.run("QSYS/CHKOBJ OBJ(QSYS/" + lib + ") OBJTYPE(*LIB) AUT(*CHANGE)");
      if (authorizationOk) authorizationOk = commandCall.run("QSYS/CHKOBJ QSYS/CRTSAVF OBJTYPE(*CMD) AUT(*USE)"); // No error
      if (authorizationOk) authorizationOk = commandCall.run("QSYS/CHKOBJ QSYS/SAV OBJTYPE(*CMD) AUT(*USE)"); // No error
      if (authorizationOk) authorizationOk = commandCall.run("QSYS/CHKOBJ QSYS/SAVLIB OBJTYPE(*CMD) AUT(*USE)"); // No error
      if (authorizationOk) authorizationOk = commandCall.run("QSYS/CHKOBJ QSYS/SAVOBJ OBJTYPE(*CMD) AUT(*USE)"); // No error
      if (authorizationOk) authorizationOk = commandCall.run("QSYS/CHKOBJ QSYS/DLTF OBJTYPE(*CMD) AUT(*USE)"); // No error
      
      if (!authorizationOk) {                                      // If error occurs
        // The message list belongs to the last command run, which here is the one that failed.
        AS400Message[] messageList = commandCall.getMessageList();  // Retrieve list of object messages
        for (int i = 0; i < messageList.length; i++) {            // Loop through message list
          message += messageList[i].getID() + ": " + messageList[i].getText() + "\n";
                                                                  // Add one message
        }                                                         // End-loop through message list
        
        logger.info("ChechNeededAuth: An error occurred during check for needed authority: " + message); // Log
        JOptionPane.showMessageDialog(frame, "An error occurred during check for needed authority:\n\n" +   // Write out error
            message, "iInstall Reborn - Creator", JOptionPane.ERROR_MESSAGE);
      }                                                           // End-if error occurred
    } catch (Exception e) {                                     // If exception occurs
      logger.info("CheckNeededAuth: An error was returned from the host: " + e.getMessage() ); // Log
      JOptionPane.showMessageDialog(frame, "An error was returned from the host:\n\n" +  // Write out error
          e.getMessage(), "iInstall Reborn - Creator", JOptionPane.ERROR_MESSAGE);
      // Exceptions from the host count as missing authority.
      authorizationOk = false;
    }
    
    logger.info("CheckNeededAuth: End: " + authorizationOk );
    return authorizationOk;
  }

  /**
   * Prepares the work folder next to the script file and disables the controls before a build
   * @return false if the user cancelled the build
   */
  final boolean initBuild() {
    
    logger.info("InitBuild: Start");                                                                    // Log
    
    String workFolderPath = "";                                                                 // Variable to hold path of working folder

    DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    Date currentTimeStamp = new Date();

    buildLog.setText("Build started " + df.format(currentTimeStamp) + "\n");                    // Set title of log
    
    File file = new File(saveScriptLabel.getText() );                                           // Create File object for script file
    String fileName = file.getName();                                                           // Retrieve name of script file
    // The work folder is named after the script name up to its first dot. For C:\pkg\app.v2.scr it
    // is C:\pkg\app_temp. A name starting with a dot gives an empty first part, so the folder is
    // just _temp. A name of only dots splits into nothing and is used whole.
    String[] nameParts = fileName.split("\\.");                                                 // Split at punctuation ('.')
    if (nameParts.length > 0) {                                                                 // If Name part has content
      fileName = nameParts[0];                                                                  // Use first entry
    }                                                                                           // End-if Name part has content
    // The script path must have a parent folder; a bare file name gives null here.
    File parentFolderFile = file.getParentFile();                                               // Retrieve parent folder of script file
    workFolderPath = parentFolderFile.getAbsoluteFile().toString() + File.separatorChar         // Combine path om parent folder of script file with script file name
        + fileName + "_temp";                                                                   // Add '_temp' to the script file name
    File workFolder = new File (workFolderPath);                                                // Create file object for work folder
    
    if (!(workFolder.exists())) {                                                               // If workfolder not exists

      logger.info("InitBuild: Work folder will be build: " + workFolder);                       // Log
      
      workFolder.mkdir();                                                                       // Create folder

      buildLog.append("PC: Created work folder.\n");                                             // Log
      
    } else {                                                                                    // Otherwise if workfolder exists
      logger.info("InitBuild: Work folder exists: " + workFolder);                              // Log
      
      int option = JOptionPane.showConfirmDialog(null, "The folder\n\n" + workFolder.getAbsoluteFile().toString()   // Ask for confirmation
          + "\n\n already exist. Do you want to use it?\nFiles in the folder will be deleted!", 
          "iInstall Reborn - Creator", JOptionPane.YES_NO_OPTION); // Set title and options
      // Only Yes (0) reuses the folder. No, and closing the dialog (-1), cancel the build.
      if (option == JOptionPane.YES_OPTION) {                                                                        // Yes option chosen
        
        logger.info("InitBuild: Old Work folder will be deleted");                              // Log
        
        // The folder itself is kept and only emptied, so the mkdir that follows finds it present
        // and does nothing.
        deleteFolder(false, workFolder);                                                        // Delete old files in folder
        
        logger.info("InitBuild: Work will be build: " + workFolder);                            // Log
        
        workFolder.mkdir();                                                                     // Create new work folder
        
        buildLog.append("PC: Cleared work folder.\n");                                          // Log

      } else {                                                                                  // If other option then Yes chosen

        logger.info("InitBuild: Build canceled");                                               // Log

        buildLog.append("PC: Build canceled.\n");                                               // Log
        
        logger.info("InitBuild: End");                                                          // Log

        // On cancel the controls below stay enabled.
        return false;                                                                           // End method
      }                                                                                         // End-if Yes option chosen
    }                                                                                           // End-if workfolder exists
    
    // Build, Back, Close and the release combo are disabled for the build; they are not enabled
    // again in this class.
    buildButton.setEnabled(false);                                 // Disable build button
    backButton.setEnabled(false);                                                               // Disable Back button
    closeButton.setEnabled(false);                                                              // Disable Close button
    targetReleaseCombo.setEnabled(false);                                                       // Disable target release combo
    
    logger.info("InitBuild: End");                                                                  // Log
    return true;
  }

  /**
   * @param workFileName Path of the script file to load
   * @return true if the script was loaded
   * This method loads the script content into the different fields of the application
   */
  @SuppressWarnings("unchecked")
  boolean loadScriptContent(String workFileName) {
    logger.info("LoadScriptContent: Start");                        // Log

    FileInputStream fileIn = null;
    boolean returnStatus = false;       // Return status
    ObjectInputStream inObj = null;     // InputStream for DistObject

    // The label is set before loading and cleared again by both catch blocks, so after a failure
    // no script file is named.
    editScriptLabel.setText(workFileName);
    
    try {
      fileIn = new FileInputStream(workFileName);                    // Create FileInputStream for script content
      inObj = new ObjectInputStream(fileIn) {                           // Create ObjectInputStream from FileInputStream
        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
          // Every class named in the stream is checked before it is resolved, so a script holding
          // any other class type fails before an instance of that class is made.
          if (!isScriptClass(desc.getName())) {                         // Only accept the classes a script is made of
            throw new InvalidClassException(desc.getName(), "Class not allowed in script file");
          }
          return super.resolveClass(desc);
        }
      };
      // distObject is replaced only when readObject returns. A failed read leaves the previous
      // definition in place.
      distObject = (DistObject) inObj.readObject();                        // Read script content into DistObject

      titleField.setText(distObject.getDistTitle());
      logger.info("LoadScriptContent: Title: " + distObject.getDistTitle());        // Log
      welcomeCheck.setSelected(distObject.isIncludeWelcomeText());
      logger.info("LoadScriptContent: Include Welcome text: " + distObject.isIncludeWelcomeText());        // Log
      welcomeArea.setText(distObject.getWelcomeText());
      logger.info("LoadScriptContent: Welcome text: " + distObject.isIncludeWelcomeText());        // Log
      welcomeArea.setCaretPosition(0);
      finishedCheck.setSelected(distObject.isIncludeFinishText());
      logger.info("LoadScriptContent: Include Finish text: " + distObject.isIncludeFinishText());        // Log
      finishArea.setText(distObject.getFinishText());
      logger.info("LoadScriptContent: Finish text: " + distObject.getFinishText());        // Log
      finishArea.setCaretPosition(0);
      licenseAgreementCheck.setSelected(distObject.isIncludeLicenseAgreementText());
      logger.info("LoadScriptContent: Include License Agreement text: " + distObject.isIncludeLicenseAgreementText());        // Log
      licenseArea.setText(distObject.getLicenseAgreementText());
      logger.info("LoadScriptContent: License Agreement text: " + distObject.getLicenseAgreementText());        // Log
      licenseArea.setCaretPosition(0);
      licenseCodeCheck.setSelected(distObject.isAskForLicenseCode());
      logger.info("LoadScriptContent: Ask for License Code: " + distObject.isAskForLicenseCode());        // Log
      licenseLengthField.setText(String.valueOf(distObject.getLicenseCodeLen()) );
      licenseProgramField.setText(distObject.getLicenseCodeProgram());
      String codeType = "";
      
      // The codes 0, 1 and 2 must match the ones saveDist writes. Any other value leaves the
      // current radio selection and logs an empty type.
      switch (distObject.getLicenseCodeType())
      {
        case DistObject.LICTYPEHEX :
          hexRadio.setSelected(true);                                                      // Select Hex
          codeType = "Hex";                                                           // Record type selected
          break;
          
        case DistObject.LICTYPEDEC :
          numbersRadio.setSelected(true);                                                      // Select Numbers
          codeType = "Numbers";                                                               // Record type selected
          break;
          
        case DistObject.LICTYPECHAR :
          alphanumericRadio.setSelected(true);                                                      // Select Alphanumeric
          codeType = "Alphanumeric";                                                        // Record type selected
          break;
      }
      logger.info("LoadScriptContent: Ask for License Code Type: " + codeType);        // Log
      logger.info("LoadScriptContent: Ask for License Code Length: " + Integer.toString(distObject.getLicenseCodeLen()) );        // Log
      logger.info("LoadScriptContent: Ask for License Code Program: " + distObject.getLicenseCodeProgram());        // Log
      
      endCmdCheck.setSelected(distObject.isAskForEndCmdToRun());
      logger.info("LoadScriptContent: Ask for command to run at end: " + distObject.isAskForEndCmdToRun());        // Log
      endCmdField.setText(distObject.getEndCmdToRun());
      logger.info("LoadScriptContent: Ask for command to run at end command: " + distObject.getEndCmdToRun());        // Log
      specificUserCheck.setSelected(distObject.isInstallUsingSpecificUserProfile());
      mustHaveAuthCheck.setSelected(distObject.isMustHaveSpecificAuth());

      DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");                        // Create root for JTree
      DefaultTreeModel treemodel = new DefaultTreeModel(root);                           // Create TreeModel to be used on JTree
      
      // Each group becomes a child of the hidden root and each object a child of its group. This
      // gives the two-level tree that saveDist reads back by path length.
      distObject.groupList.forEach((Consumer<OneGroup>) g -> {          // Traverse the list of groups and for each group, traverse the objects in the group
        
        DefaultMutableTreeNode group = new DefaultMutableTreeNode(g.getGroupName());            // Create new node of name g.getgroupName
        logger.info("LoadScriptContent: Group name: " + g.getGroupName());        // Log
        ( (DefaultMutableTreeNode) treemodel.getRoot()).add(group);     // Add group to root
        
        g.objlist.forEach(o -> {                  // Traverse objects in group
                      
          // The OneObject itself is the node's user object. The tree shows its toString, and
          // saveDist casts it back.
          DefaultMutableTreeNode object = new DefaultMutableTreeNode(o);                     // Add object to TreeModel
          logger.info("LoadScriptContent: Object: " + o.toString());        // Log
          logger.info("LoadScriptContent: " + o.getObjInstallPathName());         // Log
          group.add(object);                                                      // Add object to group
          
        });                                           // End-Traverse objects in group
        
      });                                             // End-Traverse the list of groups and for each group traverse the objects in the group
      
      groupTree.setModel(treemodel);                                    // Set model to JTree
      
      // A freshly loaded script counts as unchanged.
      scriptChanged = false;
      returnStatus = true;
      
    } catch (ClassNotFoundException e) {                                                    // Versions does not match
      editScriptLabel.setText("");                                      // Reset script label
      logger.severe("LoadScriptContent: The version of the script is not compatible with this version of iInstall Reborn Creator."); // Log
      JOptionPane.showMessageDialog(frame, "The version of the script is not compatible with this version of iInstall Reborn Creator.", // Write out information box
          "iInstall Reborn - Creator", JOptionPane.ERROR_MESSAGE);
    } catch (Exception e) {                                         // If exception occurs
      editScriptLabel.setText("");      // Reset script label
      logger.severe("LoadScriptContent: An error during load of script file: " + e.toString());                                  // Log
      JOptionPane.showMessageDialog(frame, "An error during load of script file:\n\n" + e.toString(), "iInstall Reborn - Creator", JOptionPane.ERROR_MESSAGE);
    } finally {                                                   // Finally
      try {                                                         // Try
        if (inObj != null) inObj.close();                                    // Close ObjectInputStream
        if (fileIn != null) fileIn.close();                                   // Close FileInputStream
      } catch (Exception e) {
        logger.severe("LoadScriptContent: Error occurred during close of inObj or fileIn: " + e.toString() ); // Log
        // A failed close turns the result to false even after a complete load, so the caller does
        // not go on with the script.
        returnStatus = false;
      }                                                             // End-try-catch
    }                                                             // End-try-catch-finally
    
    logger.info("LoadScriptContent: End " + returnStatus);                                                                                     // Log
    return returnStatus;
  
  }

  /**
   * @param className The name of a class found in a script file
   * @return true if the class may be part of a script file
   */
  private static boolean isScriptClass(String className) {
    String name = className;
    // Serialized class names arrive in JVM form. Arrays carry one '[' per dimension followed by
    // either a one-letter primitive code or 'L<name>;'. For example, '[[Ljava.lang.String;' is
    // reduced to 'java.lang.String' and '[I' to 'I'.
    while (name.startsWith("[")) {                                  // Array: check the component type
      name = name.substring(1);
    }
    // A single letter left after the '[' characters are removed can only be a primitive array
    // component, so it is accepted without a package check.
    if (name.length() == 1) {                                       // Primitive component type
      return true;
    }
    if (name.startsWith("L") && name.endsWith(";")) {
      name = name.substring(1, name.length() - 1);
    }
    // Only the script's own classes and classes under java.lang. and java.util. pass. Any other
    // name makes resolveClass throw InvalidClassException, which loadScriptContent reports as a
    // general load error.
    return name.startsWith("dk.jw.iinstall.common.")
        || name.startsWith("java.lang.")
        || name.startsWith("java.util.");
  }

  /**
   * @param pName The name of the panel to show
   * This method handles the order and navigation between the different panels of the application
   */
  final void pushAndShow(String pName) {
    
    logger.info("PushAndShow: Start");                                                              // Log
    
    // The Back state is decided before the new page is pushed. The first page, shown with an empty
    // stack, never offers Back.
    if (pageStack.isEmpty()) {                                                          // If No panels in stack
      logger.info("PushAndShow: Stack is empty");                                       // Log
      backButton.setEnabled(false);                                                     // Disable backButton
    } else {                                                                            // Otherwise
      logger.info("PushAndShow: Stack has entries");                                    // Log
      backButton.setEnabled(true);                                                    // Enable backButton
    }                                                                                   // End-if-else
    
    if ( (pName == "What to do") || (pName == "Edit existing installation package") ) {
      // Nothing to prepare for these panels

    } else if (pName == "Host information") {                                      // If Host, user and password is shown
      
      // Settings are read only when this page is not already the current one. Showing it again
      // while it is current keeps what was typed.
      if (currentPage.equals(pName) ) {                                                 // If already showing Host, user and password
        
      } else {                                                                          // Otherwise
        Properties props = new Properties();                                            // Create new Properties
        InputStream is = null;
        
        try {
          
          is = new FileInputStream("iinstcrt.prop");                // Fetch stored hostname, username and work library
          // load a properties file
          props.load(is);
  
          // A missing host key gives null, which setText treats as empty text. The
          // Save-in-settings box is ticked only when a host was stored.
          hostField.setText(props.getProperty("host"));
          userField.setText(props.getProperty("user") );
          // The work library falls back to QGPL, the same default checkCommandLine uses.
          workLibField.setText(props.getProperty("worklib", "QGPL") );
          
          if (!hostField.getText().isEmpty() ) {
            saveInSettingsCheck.setSelected(true);
          }
    
        } catch (IOException e) {
          // A missing settings file raises FileNotFoundException, an IOException. It is only
          // logged, and the fields keep their earlier values.
          logger.info("PushAndShow: Error occured when reading propertyfile: " + e.toString() ); // Log
          e.printStackTrace();
  
        } finally {
          
          if (is != null) {
            
            try {
              
              is.close();                                                            // Close InputStream
              
            } catch (IOException e) {
              e.printStackTrace();
              
            }                                                                        // End-try-catch
            
          }                                                                          // End-if InputStream not null
          
        }                                                                            // End-try-catch-finally
        
      }                                                                              // End-if already showing Host, user and password
      
    } else if ( (pName == "Settings for installation package") || (pName == "Welcome text")               // If one of the panels
                || (pName == "License agreement") || (pName == "Finished text")                                           // that needs no preparation
                || (pName == "License code") || (pName == "Command to run at end of installation")
                || (pName == "Install specific user profile") || (pName == "Install having special authority")
                || (pName == "Groups and objects") ) {

    } else if (pName == "Save installation package script") {                                             // If 'Save Installation package' is shown
      // The loaded script's file becomes the save target. After resetFields it is empty, which
      // disables Save and Next below.
      saveScriptLabel.setText(editScriptLabel.getText());                               // Copy file name to label showed when saving
      if (scriptChanged) {                                                              // If script changed
        nextButton.setEnabled(false);                                                   // Disable nextButton
      } else {                                                                          // Otherwise
        nextButton.setEnabled(true);                                                    // Enable nextButton
      }                                                                                 // End-if script changed

      // This check runs last and sets Next again. Next therefore ends up enabled exactly when a
      // script file name is known.
      if (saveScriptLabel.getText().isEmpty()) {                                        // If a file has not yet been saved
        saveButton.setEnabled(false);                                                   // Disable saveButton
        nextButton.setEnabled(false);                                                   // Disable nextButton
      } else {                                                                          // Otherwise
        saveButton.setEnabled(true);                                                    // Enable saveButton
        nextButton.setEnabled(true);                                                    // Enable nextButton
      }                                                                                 // End-if file has not been saved

    } else if (pName == "Create installation package") {                                             // If pName is 'Create installation package'
      
      // Next is always disabled on the build page.
      nextButton.setEnabled(false);                                                     // Set Next button to false
      
    }                                                                                   // End-if Save Installation package is shown
    
    logger.info("PushAndShow: Will show pane '" + pName + "'");                            // Log
    
    // Show next panel on top of pane
    if (currentPage != pName) {
      // Showing the page that is already current neither pushes it again nor shows it again, so
      // the stack holds no direct repeats.
      currentPage = pName;                                                      // Set currentPage to be name of new Panel
      
      // Push name of panel on stack
      pageStack.push(pName);
      
      CardLayout cl = (CardLayout) (cardPanel.getLayout());
      
      // The name must equal the constraint string given to cardPanel.add. CardLayout does not look
      // at the component's own name.
      cl.show(cardPanel, pName);                      // Show panel on top
    }
    
    logger.info("PushAndShow: End");                                                     // Log
  }

  /**
   * @param deleteFolder if true then delete the folder itself
   * @param dir  The folder to delete
   * This method deletes the content of the given directory (folder). Subdirectories too. If deleteFolder is "true" then even the folder itself is deleted.
   * This is used to clear the folder before a new start
   */
  private void deleteFolder(Boolean deleteFolder, File dir) {
    logger.info("DeleteFolder: Start");                                                     // Log

    // listFiles gives null when dir is not a readable folder. Then no contents are deleted, and
    // with deleteFolder true only dir itself is attempted.
    File[] files = dir.listFiles();                                     // Get all files in folder "dir"

    if (files != null) {
      for (final File file : files) {
        if (file.isDirectory()) {
          
          // Subfolders are always removed entirely; only the top folder follows the flag.
          deleteFolder(true, file);                    // Delete all folders recursively
          
        } else {
          
          // Failed deletes are ignored. Such files stay, and a folder still holding them is not
          // removed.
          file.delete();                                                // Delete file
          
        }                                                               // End-if-else
      }                                                                 // End-for all files in folder
    }                                                                   // End-if unable to read folder

    if (deleteFolder) {
      // File.delete removes only an empty folder, which is why the contents go first.
      dir.delete(); // Delete now empty folder
    }

    logger.info("DeleteFolder: End");                                    // Log
  }

  /**
   * Copies the content of the fields into the DistObject and writes it to the script file
   */
  void saveDist() {
    logger.info("SaveDist: Start");                                                        // Log

    // clear must come first. The groups below are appended to groupList, and without it each save
    // would repeat the groups of earlier saves.
    distObject.clear();
    distObject.setDistTitle(titleField.getText());
    logger.info("SaveDist: Title: " + distObject.getDistTitle());                          // Log
    distObject.setIncludeWelcomeText(welcomeCheck.isSelected());
    logger.info("SaveDist: Include Welcome text: " + distObject.isIncludeWelcomeText());   // Log
    distObject.setWelcomeText(welcomeArea.getText());
    logger.info("SaveDist: Welcome text: " + distObject.isIncludeWelcomeText());           // Log
    distObject.setIncludeFinishText(finishedCheck.isSelected());
    logger.info("SaveDist: Include Finish text: " + distObject.isIncludeFinishText());     // Log
    distObject.setFinishText(finishArea.getText());
    logger.info("SaveDist: Finish text: " + distObject.getFinishText());                   // Log
    distObject.setIncludeLicenseAgreementText(licenseAgreementCheck.isSelected());
    logger.info("SaveDist: Include License Agreement text: " + distObject.isIncludeLicenseAgreementText()); // Log
    distObject.setLicenseAgreementText(licenseArea.getText());
    logger.info("SaveDist: License Agreement text: " + distObject.getLicenseAgreementText()); // Log
    distObject.setInstallUsingSpecificUserProfile(specificUserCheck.isSelected());
    distObject.setAskForLicenseCode(licenseCodeCheck.isSelected());
    logger.info("SaveDist: Include Ask for License Code: " + distObject.isAskForLicenseCode()); // Log

    // An empty length is saved as 0, and the field is updated to show it.
    if (licenseLengthField.getText().isEmpty()) {                                          // If no length given
      licenseLengthField.setText("0");                                                     // Use zero
    }
    // parseInt accepts an optional sign and decimal digits only; "12" gives 12.
    distObject.setLicenseCodeLen(Integer.parseInt(licenseLengthField.getText()));
    logger.info("SaveDist: License Code length: " + distObject.getLicenseCodeLen());       // Log
    distObject.setLicenseCodeProgram(licenseProgramField.getText());

    if (hexRadio.isSelected()) {
      distObject.setLicenseCodeType(DistObject.LICTYPEHEX);
      logger.info("SaveDist: License Code type: Hex");                                     // Log
    } else if (numbersRadio.isSelected()) {
      distObject.setLicenseCodeType(DistObject.LICTYPEDEC);
      logger.info("SaveDist: License Code type: Numbers");                                 // Log
    } else if (alphanumericRadio.isSelected()) {
      distObject.setLicenseCodeType(DistObject.LICTYPECHAR);
      logger.info("SaveDist: License Code type: Alphanumeric");                            // Log
    }

    distObject.setAskForEndCmdToRun(endCmdCheck.isSelected());
    logger.info("SaveDist: Ask for command to run at end: " + distObject.isAskForEndCmdToRun()); // Log
    // The command text is stored only while the option is ticked; otherwise an empty command is
    // stored.
    if (endCmdCheck.isSelected()) {
      distObject.setEndCmdToRun(endCmdField.getText());
      logger.info("SaveDist: Ask for command to run at end command: " + distObject.getEndCmdToRun()); // Log
    } else {
      distObject.setEndCmdToRun("");
    }
    distObject.setMustHaveSpecificAuth(mustHaveAuthCheck.isSelected());

    // Traverse the tree: nodes on level 2 are groups, nodes on level 3 are objects of the latest group
    DefaultTreeModel treemodel = (DefaultTreeModel) groupTree.getModel();
    DefaultMutableTreeNode root = (DefaultMutableTreeNode) treemodel.getRoot();
    // Preorder visits a group before its objects, so group always holds the group an object node
    // belongs to. Path length 1 is the root and is skipped; length 2 is a group, length 3 an
    // object.
    Enumeration nodes = root.preorderEnumeration();
    OneGroup group = null;

    while (nodes.hasMoreElements()) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
      TreeNode[] path = node.getPath();
      if (path.length == 2) {                                                              // Group node
        group = new OneGroup();
        group.setGroupName(node.getUserObject().toString());
        logger.info("SaveDist: Group name: " + group.getGroupName());                      // Log
        distObject.groupList.add(group);
        continue;
      }
      if (path.length == 3) {                                                              // Object node
        // Nodes on level 3 must hold a OneObject, as loadScriptContent and the object listeners
        // put there.
        OneObject object = (OneObject) node.getUserObject();
        logger.info("SaveDist: Object: " + object.toString());                             // Log
        logger.info("SaveDist: Object: " + object.getObjInstallPathName());                // Log
        // The object is copied field by field into the group rather than reusing the tree's
        // OneObject.
        group.addOneObject(object.getObjType(), object.getObjPath(), object.isObjInstallAltPath(),
            object.getObjInstallPathName(), object.getObjExistOpt(), object.isObjCreateTargetFlr());
      }
    }

    // The file named on the save page is overwritten as a whole by one serialized DistObject.
    try (FileOutputStream fileOut = new FileOutputStream(saveScriptLabel.getText());       // Create FileOutputStream for script file
         ObjectOutputStream outObj = new ObjectOutputStream(fileOut)) {                    // Create ObjectOutputStream from FileOutputStream
      outObj.writeObject(distObject);                                                      // Write script content
      outObj.close();
      fileOut.close();
      // scriptChanged is cleared and Next is enabled only after the write finished without an
      // exception.
      scriptChanged = false;
      nextButton.setEnabled(true);                                                         // Enable nextButton
    } catch (Exception e) {
      logger.info("An error during saving of script file: " + e.toString());               // Log
      JOptionPane.showMessageDialog(frame, "An error during saving of script file:\n\n" + e.toString(), "iInstall Reborn - Creator", JOptionPane.ERROR_MESSAGE);
    }

    logger.info("SaveDist: End");                                                          // Log
  }

  /**
   * @param chooser The file chooser a file was selected in
   * @param logger The logger to log to
   * @return The selected file, with the first extension of the filter added if it has none of them
   */
  static File getSelectedFileWithExtension(JFileChooser chooser, Logger logger) {
    logger.info("GetSelectedFileWithExtension: Start");                                   // Log

    File file = chooser.getSelectedFile();

    // Only an extension filter can add an extension. With any other filter the chosen file is
    // returned unchanged.
    if (chooser.getFileFilter() instanceof FileNameExtensionFilter) {
      String[] extensions = ((FileNameExtensionFilter) chooser.getFileFilter()).getExtensions();
      String fileName = file.getName().toLowerCase();

      for (String extension : extensions) {
        // Case is ignored. With the single extension abc, pkg.ABC is kept and pkg becomes pkg.abc.
        if (fileName.endsWith("." + extension.toLowerCase())) {                          // File already has a valid extension
          logger.info("GetSelectedFileWithExtension: End by return file '" + file.getAbsolutePath() + "'"); // Log
          return file;
        }
      }
      file = new File(file.toString() + "." + extensions[0]);                              // Add first extension
    }

    logger.info("GetSelectedFileWithExtension: End");                                     // Log
    return file;
  }

  /**
   * Resets all fields to the values of a new installation package
   */
  void resetFields() {
    logger.info("ResetFields: Start");                                                     // Log

    // These are the values of a new package, matching the defaults set in initialize.
    licenseCodeCheck.setSelected(false);
    titleField.setText("My new installation package");
    finishArea.setText("");
    finishedCheck.setSelected(false);
    licenseAgreementCheck.setSelected(false);
    welcomeCheck.setSelected(false);
    specificUserCheck.setSelected(false);
    licenseArea.setText("");
    licenseLengthField.setText("0");
    licenseProgramField.setText("");
    hexRadio.setSelected(true);
    mustHaveAuthCheck.setSelected(false);
    welcomeArea.setText("");
    endCmdCheck.setSelected(false);
    endCmdField.setText("");

    DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
    // A new package starts with one empty group, Group 1, like the tree built in initialize.
    root.add(new DefaultMutableTreeNode("Group 1"));
    DefaultTreeModel treemodel = new DefaultTreeModel(root);
    groupTree.setModel(treemodel);

    // With no script name, the save page disables Save and Next until a file is chosen.
    editScriptLabel.setText("");
    scriptChanged = false;

    logger.info("ResetFields: End");                                                       // Log
  }

  /**
   * @param creator The application instance whose script is marked
   * @param changed true if the script has changed since it was loaded or saved
   * Sets the change mark of the script
   */
  static void setChangeMark(iinstcrt creator, boolean changed) {
    creator.scriptChanged = changed;
  }

  /**
   * @param combo The combo box to fill (only checked for null)
   * @param lib The library on IBM i used for the work objects
   * Retrieves the releases supported by the host and puts them in the target release combo box
   */
  void getSupVersions(JComboBox combo, String lib) {
    logger.info("GetSupVersions: Start");                                                  // Log

    int suffix = 1;                                                                        // Number appended to the name of the work objects
    boolean created = false;                                                               // Flag set when the data area was created
    CommandCall commandCall = new CommandCall(as400);
    File tempFile = null;

    // Only null is checked. The versions always go to targetReleaseCombo, not to combo.
    if (combo == null) {
      logger.info("GetSupVersions: input combo is <null>");                                // Log
      return;
    }

    // *CURRENT and *PRV are always offered first, even when the host lists no release libraries.
    List<String> versions = new ArrayList<>();
    versions.add("*CURRENT");
    versions.add("*PRV");

    // The loop tries IIRCOD1, IIRCOD2 and so on in lib until a data area can be created. That
    // object reserves the name for the outfile of the same name.
    while (!created) {
      try {
        logger.info("GetSupVersions: Run command on IBM i: QSYS/CRTDTAARA " + lib + "/IIRCOD" + suffix
            + " TYPE(*CHAR) LEN(10) TEXT('Name reserved for iInstall Reborn Creator')");   // Log
        // With lib QGPL and suffix 3 this creates QGPL/IIRCOD3.
        if (commandCall.run("QSYS/CRTDTAARA " + lib + "/IIRCOD" + suffix
            + " TYPE(*CHAR) LEN(10) TEXT('Name reserved for iInstall Reborn Creator')")) { // Reserve the name
          created = true;
          logger.info("GetSupVersions: Run command on IBM i: QSYS/DSPOBJD OBJ(QSYS/QSYSV*) OBJTYPE(*LIB) DETAIL(*BASIC) OUTPUT(*OUTFILE) OUTFILE("
              + lib + "/IIRCOD" + suffix + ")");                                           // Log
          // DSPOBJD writes one record per QSYSV* library into the outfile IIRCOD<n>, a *FILE that
          // shares the name with the *DTAARA.
          if (commandCall.run("QSYS/DSPOBJD OBJ(QSYS/QSYSV*) OBJTYPE(*LIB) DETAIL(*BASIC) OUTPUT(*OUTFILE) OUTFILE("
              + lib + "/IIRCOD" + suffix + ")")) {                                         // List the release libraries to the outfile
            AS400FTP ftp = new AS400FTP(as400);
            try {
              logger.info("GetSupVersions: FTP Connect to '" + as400.getSystemName() + "'"); // Log
              ftp.connect();
              ftp.setDataTransferType(AS400FTP.ASCII);
              tempFile = File.createTempFile("iinstall", ".txt");
              logger.info("GetSupVersions: Temp PC file created: " + tempFile.getAbsolutePath()); // Log
              logger.info("GetSupVersions: FTP Get: /QSYS.LIB/" + lib + ".LIB/IIRCOD" + suffix + ".FILE -> "
                  + tempFile.getAbsoluteFile());                                           // Log
              // The outfile is fetched through its IFS path. With lib QGPL and suffix 3 that is
              // /QSYS.LIB/QGPL.LIB/IIRCOD3.FILE.
              ftp.get("/QSYS.LIB/" + lib + ".LIB/IIRCOD" + suffix + ".FILE", tempFile.getAbsoluteFile());

              BufferedReader reader = new BufferedReader(new FileReader(tempFile));
              String line;
              while ((line = reader.readLine()) != null) {
                // Records shorter than 33 characters cannot hold the name field and are skipped.
                if (line.length() >= 33) {
                  String libraryName = line.substring(23, 33);                           // Name of the release library, e.g. QSYSV7R3M0
                  // Only names with R at index 6 and M at index 8 count. QSYSV7R3M0 passes, and
                  // substring(4) adds V7R3M0.
                  if (libraryName.substring(6, 7).equals("R") && libraryName.substring(8, 9).equals("M")) {
                    logger.info("GetSupVersions: Found support for version '" + libraryName.substring(4) + "'"); // Log
                    versions.add(libraryName.substring(4));
                  }
                }
              }
              reader.close();

              logger.info("GetSupVersions: FTP Disconnect from '" + as400.getSystemName() + "'"); // Log
              ftp.disconnect();
            } catch (IllegalStateException | IOException e) {
              logger.info("GetSupVersions: An error was returned from the host: " + e.getMessage()); // Log
              JOptionPane.showMessageDialog(null, "An error was returned from the host:\n\n" + e.getMessage(), "iInstall Reborn - Creator", JOptionPane.ERROR_MESSAGE);
            } finally {
              // Remove the work objects on the host and the PC
              commandCall.getMessageList();
              logger.info("GetSupVersions: Run command on IBM i: QSYS/DLTF " + lib + "/IIRCOD" + suffix); // Log
              commandCall.run("QSYS/DLTF " + lib + "/IIRCOD" + suffix);
              commandCall.getMessageList();
              logger.info("GetSupVersions: Run command on IBM i: QSYS/DLTDTAARA " + lib + "/IIRCOD" + suffix); // Log
              commandCall.run("QSYS/DLTDTAARA " + lib + "/IIRCOD" + suffix);
              commandCall.getMessageList();
              commandCall = null;
              if (tempFile != null) {
                logger.info("GetSupVersions: Deleting PC temp file: " + tempFile.getAbsolutePath()); // Log
                tempFile.delete();
              }
            }
          } else {
            // No release library was listed (CPF2123) or the listing failed; the name is freed
            logger.info("GetSupVersions: Run command on IBM i: QSYS/DLTDTAARA " + lib + "/IIRCOD" + suffix); // Log
            commandCall.run("QSYS/DLTDTAARA " + lib + "/IIRCOD" + suffix);
          }
          // created is true now, so continue ends the loop.
          continue;
        }

        AS400Message[] messageList = commandCall.getMessageList();                        // Retrieve messages of the failed command
        boolean nameInUse = false;
        String messages = "";
        for (int i = 0; i < messageList.length; i++) {
          // CPF1023 is taken as the name being in use; only then is the next suffix tried.
          if (messageList[i].getID().equals("CPF1023")) {
            nameInUse = true;
          }
          messages += messageList[i].getID() + ": " + messageList[i].getText() + "\n";
        }
        logger.info("GetSupVersions: Messages returned: " + messages);                    // Log

        if (nameInUse) {
          suffix++;                                                                        // Try the next name
        } else {
          logger.info("GetSupVersions: An error was returned from the host when trying to create a dataarea: " + messages); // Log
          JOptionPane.showMessageDialog(null, "An error was returned from the host when trying to create a dataarea:\n\n" + messages, "iInstall Reborn - Creator", JOptionPane.ERROR_MESSAGE);
          logger.info("GetSupVersions: System.exit(99)");                                  // Log
          // Any other failure to create the data area ends the whole application with exit code
          // 99.
          System.exit(99);
        }
      } catch (Exception e) {
        logger.info("GetSupVersions: An error was returned from the host: " + e.getMessage()); // Log
        JOptionPane.showMessageDialog(null, "An error was returned from the host:\n\n" + e.getMessage(), "iInstall Reborn - Creator", JOptionPane.ERROR_MESSAGE);
        logger.info("GetSupVersions: System.exit(99)");                                    // Log
        // An exception during an attempt also ends the application with exit code 99.
        System.exit(99);
      }
    }

    String[] versionArray = versions.toArray(new String[versions.size()]);
    // The whole model is replaced, so earlier entries are dropped.
    targetReleaseCombo.setModel(new DefaultComboBoxModel<>(versionArray));

    logger.info("GetSupVersions: End");                                                    // Log
  }

}                           // End-class iinstcrt
