/*
 * Runs a Swing wizard that installs a packaged distribution onto an IBM i host over FTP, or runs
 * the same install unattended from command-line options. The constructor builds a fixed-size frame
 * whose central panel is a CardLayout of named cards. It then reads a serialized DistObject from
 * the jar resource /data/iinstall.dist through loadDistribution and fills the welcome, license and
 * finish texts and the group check list from it. showCard switches cards, records each newly shown
 * card on a history stack and sets the Back and Next buttons for the card shown. checkCommandLine
 * needs the widgets the constructor created; it parses the options, tests the FTP login once and
 * then starts an InstallTask with the parsed settings.
 */
package dk.jw.iinstall.installer;

import dk.jw.iinstall.common.DistObject;
import dk.jw.iinstall.common.OneGroup;
import dk.jw.tools.FtpSession;
import dk.jw.tools.JCheckBoxList;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.SystemColor;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Paths;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Stack;
import java.util.function.Consumer;
import java.util.logging.FileHandler;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;

public class Iinst {
	/**
	 * Top-level window; its content pane has a null layout, so every child is placed by the
	 * absolute bounds set in the constructor.
	 */
	JFrame frame;
	/**
	 * Panel with a CardLayout; each wizard page is added under a string key, and showCard switches
	 * pages by passing that exact key.
	 */
	private JPanel cards;
	/**
	 * Key of the card last switched to by showCard; it starts empty, so the first showCard call
	 * always switches and records a history entry.
	 */
	String currentCard = "";
	JButton backButton;
	JButton nextButton;
	JButton closeButton;
	/**
	 * Set to true in checkCommandLine just before the unattended install task is executed.
	 */
	Boolean started = false;
	JRadioButton specialRadio;
	
	/**
	 * Keys of the cards shown, pushed by showCard only when it actually switches; whether it is
	 * empty decides if Back starts enabled.
	 */
	Stack history = new Stack<>();
	
	// License agreement card
	JCheckBox acceptCheck;
	
	// Installation type card
	
	JRadioButton standardRadio;
	
	// Special instalaltion card
	
	JCheckBoxList groupList;
	
	// required parameter cards
	DistObject dist;
	/**
	 * Static flag, reset to false at the start of every loadDistribution call and set when the
	 * script can't be read; the constructor and checkCommandLine both test it before using dist.
	 */
	static boolean loadFailed = false;
	
	// Host parameter card

	JTextField hostField;
	JTextField userField;
	JPasswordField passwordField;
	/**
	 * Holds a session only while checkCommandLine tests the login; it is set back to null right
	 * after the disconnect.
	 */
	FtpSession connector = null;
	JCheckBox tlsCheck;
	JCheckBox passiveCheck;
	JCheckBox restoreAspCheck;
	JCheckBox logCheck;
	private JTextField progressField;
	JProgressBar totalProgress;
	JProgressBar stepProgress;
	JLabel statusLabel;
	/**
	 * Background install worker, created only by checkCommandLine; it stays null until then.
	 */
	InstallTask installTask = null;
	
	// Restore parameter card
	
	JComboBox aspCombo;
	
	// log
	String logPath;
	/**
	 * Defaults to true, but checkCommandLine resets it to false unless a /LOG argument is present.
	 */
	Boolean logEnabled = true;
	/**
	 * Obtained in checkCommandLine and null before that call.
	 */
	Logger logger;
	/**
	 * File handler attached to the logger when /LOG is given; it writes to logPath.
	 */
	FileHandler fileHandler;
	
	// License code
	JTextField licenseField;
	
	// WORKLIB
	JTextField workLibField;
	/**
	 * Library used for work files; checkCommandLine sets it to QGPL first and replaces it only
	 * when /WORKLIB passes validation.
	 */
	String workLib = "";
	
	/**
	 * Launch the application.
	 * 
	 * @wbp.parser.entryPoint
	 */
	public static void main(String[] args) {
		// Hands the raw arguments to InstallerLauncher, which is run on the event dispatch thread,
		// where Swing components are meant to be created.
		EventQueue.invokeLater(new InstallerLauncher(args));
	}

	/**
	 * Check for command line options
	 */
	public final boolean checkCommandLine(Iinst installer, String[] arguments) {
		// Parses /NAME:value options, copies them into the Host card widgets and, when the
		// distribution loads and the FTP login succeeds, starts the install. It returns false
		// after an error dialog for an unknown option, a bad value, a missing /USERID, /PASSWORD
		// or /HOST, or a failed connection. It reads and writes hostField, aspCombo and the other
		// widgets, so it must run after the constructor.
		String userId = "";
		String password = "";
		String host = "";
		String rstAsp = "";
		String pasv = "";
		String tlssl = "";
		String error = "";
		// These flags change from 0 to 1 when a required option is seen; if an option repeats, the
		// later value overwrites the earlier one.
		int userOk = 0;
		int passOk = 0;
		int hostOk = 0;
		String logLine = "";
		
		// Turning off parent handlers keeps records away from the root console handler, so log
		// output goes only to the file handler added below when /LOG is present.
		logger = Logger.getLogger("iInstall");
		logger.setUseParentHandlers(false);
		
		// check the /LOG setting first as this affects the logging
		
		logEnabled = false;
		
		// Logging is decided in a first pass, before the main parse, so the parse itself can be
		// logged; here /LOG must match the whole argument, ignoring case.
		for(String argument: arguments)
		{
			if(argument.equalsIgnoreCase("/LOG"))
			{
				logEnabled = true;
				break;
			}
		}
		
		if (logEnabled)
		{
			try
			{
				// logPath was derived in the constructor from the code location. If creating the
				// handler fails, only a stack trace is printed and the logger has no handler, so
				// later info calls produce no output.
				fileHandler = new FileHandler(logPath);
				logger.addHandler(fileHandler);
				fileHandler.setFormatter(new ConsoleLogFormatter(this));
			}
			catch(SecurityException e)
			{
				e.printStackTrace();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
			
			logger.info("Log started.");
			
			for(int i = 0; i < arguments.length; i++)
			{
				if (arguments[i].toUpperCase().startsWith("/PASSWORD:"))
				{
					// "/PASSWORD:" is exactly 10 characters, so substring(0,10) keeps the option
					// name as typed and a fixed ten asterisks replace the value:
					// "/password:Secret1" is logged as "/password:**********", which also hides
					// the length.
					logLine += " " + arguments[i].substring(0,10) + "**********";
				}
				else
				{
					logLine += " " + arguments[i];
				}
			}
			
			logger.info("Commandline:" + logLine);

		}
		logger.info("iInstall Reborn - InstallerV1.50");
		logger.info("CheckCommandLine: Start");
	
		// QGPL is the work library whenever /WORKLIB is not given.
		workLib = "QGPL";
		
		for(int i = 0; i < arguments.length; i++)
		{
			
			// Option names are matched on an upper-cased copy, so they are case-insensitive.
			// Values are cut from the original argument after its first colon, so the user id and
			// password keep their case and any later colons: "/password:Ab:c" gives "Ab:c".
			String argument = arguments[i].toUpperCase();
			
			if (argument.startsWith("/USERID:"))
			{
				userOk = 1;
				userId = arguments[i].substring(arguments[i].indexOf(":")+1);
			}
			else if (argument.startsWith("/PASSWORD:"))
			{
				passOk = 1;
				password = arguments[i].substring(arguments[i].indexOf(":")+1);
			}
			else if (argument.startsWith("/HOST:"))
			{
				hostOk = 1;
				host = arguments[i].substring(arguments[i].indexOf(":")+1);
			}
			else if (argument.startsWith("/RSTASP:"))
			{
				// The value is upper-cased, so "*savasp" is accepted as "*SAVASP". The allowed
				// strings are the same as the aspCombo items, so setSelectedItem can find the
				// value later.
				rstAsp = arguments[i].substring(arguments[i].indexOf(":")+1).toUpperCase();
				ArrayList<String> values = new ArrayList<String>(Arrays.asList("*SAVASP", "1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16"));
				// An empty branch means an allowed value; any other value ends the parse with an
				// error dialog.
				if (values.contains(rstAsp)) {}

				else {
					JOptionPane.showMessageDialog(frame, "Value passed to /RSTASP command line option is invalid:\n\n" + arguments[i] +"\n\nMust be: *SAVASP, 1 - 16.", "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
			else if (argument.startsWith("/PASV:"))
			{
				// 1, ON and TRUE are normalised to "TRUE"; 0, OFF and FALSE stay as typed in upper
				// case. Only equality with "TRUE" is tested later, so "/PASV:on" turns passive
				// mode on and "/PASV:0" leaves it off.
				pasv = arguments[i].substring(arguments[i].indexOf(":")+1).toUpperCase();
				if (pasv.equals("1") || pasv.equals("ON") || pasv.equals("TRUE"))
				{
					pasv = "TRUE";
				}
				else if (pasv.equals("0") || pasv.equals("OFF") || pasv.equals("FALSE"))
				{
					// accept FALSE
				}
				else
				{
					JOptionPane.showMessageDialog(frame, "Value passed to /PASV command line option is invalid:\n\n" + arguments[i] +"\n\nMust be: TRUE, FALSE, ON, OFF, 1 or 0.", "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
			else if (argument.startsWith("/TLSSSL:"))
			{
				// Parsed like /PASV: "/TLSSSL:1" becomes "TRUE" and turns the secure connection
				// on, while OFF, 0 or FALSE leave it off.
				tlssl = arguments[i].substring(arguments[i].indexOf(":")+1).toUpperCase();
				if (tlssl.equals("1") || tlssl.equals("ON") || tlssl.equals("TRUE"))
				{
					tlssl = "TRUE";
				}
				else if (tlssl.equals("0") || tlssl.equals("OFF") || tlssl.equals("FALSE"))
				{
					// accept FALSE
				}
				else
				{
					JOptionPane.showMessageDialog(frame, "Value passed to /TLSSSL command line option is invalid:\n\n" + arguments[i] +"\n\nMust be: TRUE, FALSE, ON, OFF, 1 or 0.", "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
			else if (argument.startsWith("/WORKLIB:"))
			{
				// The work library defaults to QGPL when /WORKLIB is absent. An empty value or one
				// longer than 10 characters is rejected.
				workLib = arguments[i].substring(arguments[i].indexOf(":")+1).toUpperCase();
				if (workLib.isEmpty() || workLib.length() > 10)
				{
					JOptionPane.showMessageDialog(frame, "The length of the value passed to /WORKLIB command line option must be 1 to 10 chars:\n\n" + arguments[i], "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
			else if (argument.startsWith("/LOG"))
			{
				// already handled above
			}
			else
			{
				// Any argument that starts with none of the known option names, including a bare
				// value without a slash, stops the whole run.
				JOptionPane.showMessageDialog(frame, "Invalid option given on the command line:\n\n" + arguments[i], "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			
		}
		
		// The required options are checked only after the loop, so their order on the command line
		// doesn't matter.
		if (userOk == 0)
		{
			error = "User Id";
		}
		
		if (passOk == 0)
		{
			error = "Password";
		}
		
		if (hostOk == 0)
		{
			error = "Host name";
		}
		
		// When a required option is missing, the method returns before any widget is filled or any
		// connection is attempted.
		if (!error.isEmpty())
		{
			JOptionPane.showMessageDialog(frame, "A commandline options is missing:\n\n" + error, "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
			logger.info("CheckCommandLine: End: false");
			return false;
		}
		
		// set the connect fields
		
		hostField.setText(host);
		userField.setText(userId);
		passwordField.setText(password);
		// A /PASV or /TLSSSL option that was absent leaves its string empty, so its box is
		// unchecked; the RSTASP box is ticked only when /RSTASP was given.
		passiveCheck.setSelected(pasv.equals("TRUE"));
		tlsCheck.setSelected(tlssl.equals("TRUE"));
		restoreAspCheck.setSelected(!rstAsp.isEmpty());
		// Without /RSTASP the combo keeps its first item, *SAVASP.
		if (restoreAspCheck.isSelected())
		{
			aspCombo.setSelectedItem(rstAsp);
		};
		
		// load distribution
		
		loadDistribution();
		
		// The loadDistribution call just made replaces the dist read by the constructor and resets
		// loadFailed. On failure its dialog has already been shown, and no connection or install
		// task is started.
		if (!loadFailed)
		{
			// The login is tested with a short-lived session that is connected, disconnected and
			// dropped. InstallTask receives the host, user id and password, not this session. On a
			// failed connect the method returns false.
			connector = new FtpSession(logger, "iInstall Reborn - Installer");
			if (!connector.connect(tlssl.equals("TRUE"), pasv.equals("TRUE"), host, userId, password))
			{
				return false;
			}
			connector.disconnect();
			connector = null;
			
			// rstAsp is an empty string when /RSTASP was not given. groupList is the list the
			// constructor filled with every distribution group checked, so an unattended run
			// covers all groups.
			installTask = new InstallTask(dist, true, pasv.equals("TRUE"), tlssl.equals("TRUE"), rstAsp, groupList, host, userId, password, stepProgress, totalProgress, statusLabel, logger, workLib);
			// The listener is registered before execute so it receives state changes from the
			// start; it gets both this object and the installer passed in.
			installTask.addPropertyChangeListener(new WorkerStateListener(this, installer));
			logger.info("Run install");
			started = true;
			installTask.execute();
		}
		
		logger.info("CheckCommandLine: End: true");
		return true;
	}
	
	/**
	 * Create the application.
	 * 
	 * @wbp.parser.entryPoint
	 */
	public Iinst(String[] arguments) {
		// Builds every card before the distribution is read, so the error dialogs in
		// loadDistribution have a parent frame and showCard can switch to any card. The arguments
		// are used only by NextButtonListener.
		frame = new JFrame();
		frame.setResizable(false);
		frame.setTitle("iInstall Reborn - Installer");
		// The size is fixed and the frame can't be resized, because every component uses absolute
		// bounds.
		frame.setBounds(100, 100, 521, 388);
		// Closing the window does nothing by default; the WindowCloseHandler registered below
		// decides what happens.
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.getContentPane().setLayout(null);
		frame.addWindowListener(new WindowCloseHandler(this));
		
		try
		{
			// The log file is named after the code source. A jar at C:\tools\setup.jar gives
			// C:\tools\setup.log, and a classes directory gives its path plus ".log". A null code
			// source falls back to a relative name in the working directory, and a
			// URISyntaxException leaves logPath unset.
			CodeSource codeSource = Iinst.class.getProtectionDomain().getCodeSource();
			if (codeSource != null)
			{
				logPath = Paths.get(codeSource.getLocation().toURI()).toString();
				if (logPath.substring(logPath.length()-4).toLowerCase().equals(".jar"))
				{
					logPath = logPath.substring(0,logPath.length()-4);
				}
				logPath = logPath + ".log";
			}
			else
			{
				logPath = "iInstallInstaller.log";
			}
		}
		catch(URISyntaxException e) {}

		// load icon
		
		try
		{
			// The icon is looked up relative to this class's package. Any failure only shows a
			// dialog, and the rest of the window is still built.
			URL imgURL = getClass().getResource("iinstall.png");
			ImageIcon img = new ImageIcon(imgURL);
			frame.setIconImage(img.getImage());
		}
		catch(Exception e)
		{
			JOptionPane.showMessageDialog(frame, "An error occurred when loading application icon:\n\n" + e.toString(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
		}
		
		JLabel lblNewLabel_4 = new JLabel("V1.50");
		lblNewLabel_4.setFont(new Font("Tahoma", Font.PLAIN, 8));
		lblNewLabel_4.setBounds(10, 332, 46, 14);
		frame.getContentPane().add(lblNewLabel_4);
		
		JButton helpButton = new JButton("Help");
		helpButton.addActionListener(new HelpButtonListener(this));
		helpButton.setIcon(new ImageIcon(Iinst.class.getResource("/dk/jw/iinstall/installer/QuestionMark.png")));
		helpButton.setFont(new Font("Tahoma", Font.PLAIN, 11));
		helpButton.setBounds(152, 328, 89, 23);
		frame.getContentPane().add(helpButton);
		
		backButton = new JButton("< Back");
		// Back starts disabled; showCard enables it once the history holds an earlier card.
		backButton.addActionListener(new BackButtonListener(this));
		backButton.setFont(new Font("Tahoma", Font.PLAIN, 11));
		backButton.setEnabled(false);
		backButton.setBounds(240, 328, 89, 23);
		frame.getContentPane().add(backButton);
		
		nextButton = new JButton("Next >");
		// The Next listener also receives the command-line arguments.
		nextButton.addActionListener(new NextButtonListener(this, arguments));
		nextButton.setFont(new Font("Tahoma", Font.PLAIN, 11));
		nextButton.setBounds(328, 328, 89, 23);
		frame.getContentPane().add(nextButton);
		
		closeButton = new JButton("Close");
		closeButton.addActionListener(new CloseButtonListener(this));
		closeButton.setFont(new Font("Tahoma", Font.PLAIN, 11));
		closeButton.setBounds(416, 328, 89, 23);
		frame.getContentPane().add(closeButton);
		
		cards = new JPanel();
		cards.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		cards.setBounds(0, 0, 514, 317);
		frame.getContentPane().add(cards);
		// Every card below is added with a key string, and showCard must be given exactly that
		// string to reach the card.
		cards.setLayout(new CardLayout(0, 0));
		
		JPanel panel_1 = new JPanel();
		panel_1.setLayout(null);
		panel_1.setBackground(Color.WHITE);
		// The Welcome card is the first one shown; its title and info labels stay empty here and
		// are filled only after the distribution loads.
		cards.add(panel_1, "Welcome");
		
		JLabel label_9 = new JLabel("");
		label_9.setIcon(new ImageIcon(Iinst.class.getResource("/dk/jw/iinstall/installer/iseries.png")));
		label_9.setHorizontalAlignment(SwingConstants.CENTER);
		label_9.setBackground(SystemColor.menu);
		label_9.setBounds(0, 0, 168, 287);
		panel_1.add(label_9);
		
		JLabel welcomeTitleLabel = new JLabel("");
		welcomeTitleLabel.setVerticalAlignment(SwingConstants.TOP);
		welcomeTitleLabel.setFont(new Font("Tahoma", Font.BOLD, 16));
		welcomeTitleLabel.setBounds(178, 11, 322, 63);
		panel_1.add(welcomeTitleLabel);
		
		JLabel lblNewLabel_1 = new JLabel("(C) 2016-2019 by Nils Sandberg. All rights reserved.");
		lblNewLabel_1.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		// The notice label acts as a link: it shows a hand cursor and its clicks go to
		// HelpLinkListener.
		lblNewLabel_1.addMouseListener(new HelpLinkListener(this));
		lblNewLabel_1.setFont(new Font("Tahoma", Font.PLAIN, 9));
		lblNewLabel_1.setBounds(10, 288, 223, 14);
		panel_1.add(lblNewLabel_1);
		
		JLabel welcomeInfoLabel = new JLabel("");
		welcomeInfoLabel.setFont(new Font("Tahoma", Font.PLAIN, 11));
		welcomeInfoLabel.setVerticalAlignment(SwingConstants.TOP);
		welcomeInfoLabel.setBounds(178, 72, 322, 34);
		panel_1.add(welcomeInfoLabel);
		
		JLabel label_10 = new JLabel("<html>Warning: This installation assistant cannot install shared files if they are in use. Before you continue, it is recommanded that you close all programs that is started.<br><br>Terminate running programs and then click on the button 'Next' to continue the installation.</html>");
		label_10.setFont(new Font("Tahoma", Font.PLAIN, 11));
		label_10.setVerticalAlignment(SwingConstants.TOP);
		label_10.setBounds(178, 119, 322, 86);
		panel_1.add(label_10);
		
		JPanel panel_4 = new JPanel();
		// This card shows the distribution's welcome text in a read-only, word-wrapped area.
		cards.add(panel_4, "Welcome text");
		panel_4.setLayout(null);
		panel_4.setBackground(UIManager.getColor("CheckBox.background"));
		
		JPanel panel_3 = new JPanel();
		panel_3.setLayout(null);
		panel_3.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		panel_3.setBackground(Color.WHITE);
		panel_3.setBounds(0, 0, 510, 67);
		panel_4.add(panel_3);
		
		JLabel lblNewLabel_6 = new JLabel("Welcome");
		lblNewLabel_6.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblNewLabel_6.setBounds(10, 11, 68, 14);
		panel_3.add(lblNewLabel_6);
		
		JLabel lblNewLabel_7 = new JLabel("Introduction");
		lblNewLabel_7.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblNewLabel_7.setBounds(20, 36, 68, 14);
		panel_3.add(lblNewLabel_7);
		
		JScrollPane scrollPane_1 = new JScrollPane();
		scrollPane_1.setBounds(25, 78, 459, 224);
		panel_4.add(scrollPane_1);
		
		JTextArea welcomeTextArea = new JTextArea();
		welcomeTextArea.setWrapStyleWord(true);
		welcomeTextArea.setLineWrap(true);
		welcomeTextArea.setFont(new Font("Tahoma", Font.PLAIN, 11));
		welcomeTextArea.setEditable(false);
		welcomeTextArea.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		scrollPane_1.setViewportView(welcomeTextArea);
		
		JPanel panel_2 = new JPanel();
		panel_2.setLayout(null);
		panel_2.setBackground(SystemColor.menu);
		// The license card; LicenseCheckListener reacts to changes of acceptCheck.
		cards.add(panel_2, "License agreement");
		
		JPanel panel_5 = new JPanel();
		panel_5.setLayout(null);
		panel_5.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		panel_5.setBackground(Color.WHITE);
		panel_5.setBounds(0, 0, 510, 67);
		panel_2.add(panel_5);
		
		JLabel lblNewLabel_2 = new JLabel("License agreement");
		lblNewLabel_2.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblNewLabel_2.setBounds(10, 11, 120, 14);
		panel_5.add(lblNewLabel_2);
		
		JLabel lblNewLabel_8 = new JLabel("Read the License agreement and accept it in order to continue the installation");
		lblNewLabel_8.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblNewLabel_8.setBounds(20, 36, 378, 14);
		panel_5.add(lblNewLabel_8);
		
		acceptCheck = new JCheckBox("I accept the terms and conditions");
		acceptCheck.setHorizontalAlignment(SwingConstants.RIGHT);
		acceptCheck.addChangeListener(new LicenseCheckListener(this));
		acceptCheck.setFont(new Font("Tahoma", Font.PLAIN, 11));
		acceptCheck.setBounds(293, 285, 190, 23);
		panel_2.add(acceptCheck);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(25, 78, 459, 206);
		panel_2.add(scrollPane);
		
		JTextArea licenseTextArea = new JTextArea();
		licenseTextArea.setWrapStyleWord(true);
		licenseTextArea.setLineWrap(true);
		licenseTextArea.setFont(new Font("Tahoma", Font.PLAIN, 11));
		licenseTextArea.setEditable(false);
		scrollPane.setViewportView(licenseTextArea);
		
		JPanel panel_6 = new JPanel();
		panel_6.setLayout(null);
		panel_6.setBackground(SystemColor.menu);
		// On the installation-type card Standard is selected first, and the ButtonGroup keeps
		// Standard and Special mutually exclusive.
		cards.add(panel_6, "Installation type");
		
		JPanel panel_7 = new JPanel();
		panel_7.setLayout(null);
		panel_7.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		panel_7.setBackground(Color.WHITE);
		panel_7.setBounds(0, 0, 510, 67);
		panel_6.add(panel_7);
		
		JLabel lblNewLabel_9 = new JLabel("Select type of installation");
		lblNewLabel_9.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblNewLabel_9.setBounds(10, 11, 151, 14);
		panel_7.add(lblNewLabel_9);
		
		JLabel lblNewLabel_10 = new JLabel("Select to install all or parts of the software");
		lblNewLabel_10.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblNewLabel_10.setBounds(20, 36, 218, 14);
		panel_7.add(lblNewLabel_10);
		
		standardRadio = new JRadioButton("Standard");
		standardRadio.setFont(new Font("Tahoma", Font.PLAIN, 11));
		standardRadio.setSelected(true);
		standardRadio.setBounds(39, 145, 109, 23);
		panel_6.add(standardRadio);
		
		specialRadio = new JRadioButton("Special");
		specialRadio.setFont(new Font("Tahoma", Font.PLAIN, 11));
		specialRadio.setBounds(39, 199, 109, 23);
		panel_6.add(specialRadio);
		
		ButtonGroup group = new ButtonGroup();
		group.add(standardRadio);
		group.add(specialRadio);
		
		JLabel lblNewLabel_12 = new JLabel("<html>Select the type of installation you want. Standard will install all of the software's components. If you want to select what is to be installed, select Special.</html>");
		lblNewLabel_12.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblNewLabel_12.setVerticalAlignment(SwingConstants.TOP);
		lblNewLabel_12.setBounds(39, 96, 435, 42);
		panel_6.add(lblNewLabel_12);
		
		JPanel panel_8 = new JPanel();
		panel_8.setLayout(null);
		panel_8.setBackground(SystemColor.menu);
		// The key is used by showCard exactly as written here.
		cards.add(panel_8, "Special installtion");
		
		JPanel panel_9 = new JPanel();
		panel_9.setLayout(null);
		panel_9.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		panel_9.setBackground(Color.WHITE);
		panel_9.setBounds(0, 0, 510, 67);
		panel_8.add(panel_9);
		
		JLabel lblNewLabel_11 = new JLabel("Special installation");
		lblNewLabel_11.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblNewLabel_11.setBounds(10, 11, 120, 14);
		panel_9.add(lblNewLabel_11);
		
		JLabel lblNewLabel_13 = new JLabel("Choose the parts of the software that you want to install");
		lblNewLabel_13.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblNewLabel_13.setBounds(20, 36, 288, 14);
		panel_9.add(lblNewLabel_13);
		
		// The model is kept in a local variable so that the end of the constructor can add one
		// checkbox per distribution group; groupList displays this same model.
		DefaultListModel model = new DefaultListModel();
		groupList = new JCheckBoxList(model);
		groupList.setFont(new Font("Tahoma", Font.PLAIN, 11));
		groupList.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		groupList.setBounds(27, 79, 455, 220);
		
		panel_8.add(groupList);
			
		JPanel panel_10 = new JPanel();
		// The Host card holds the connection fields that checkCommandLine fills from the command
		// line.
		cards.add(panel_10, "Host information");
		panel_10.setLayout(null);
		panel_10.setBackground(SystemColor.menu);
		
		JPanel panel_11 = new JPanel();
		panel_11.setLayout(null);
		panel_11.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		panel_11.setBackground(Color.WHITE);
		panel_11.setBounds(0, 0, 510, 67);
		panel_10.add(panel_11);
		
		JLabel lblNewLabel_14 = new JLabel("Host");
		lblNewLabel_14.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblNewLabel_14.setBounds(10, 11, 43, 14);
		panel_11.add(lblNewLabel_14);
		
		JLabel lblNewLabel_15 = new JLabel("Enter connection information for the IBM i");
		lblNewLabel_15.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblNewLabel_15.setBounds(20, 36, 218, 14);
		panel_11.add(lblNewLabel_15);
		
		JLabel label = new JLabel("IBM i IP or Name");
		label.setFont(new Font("Tahoma", Font.PLAIN, 11));
		label.setBounds(34, 98, 91, 14);
		panel_10.add(label);
		
		hostField = new JTextField();
		hostField.setFont(new Font("Tahoma", Font.PLAIN, 11));
		hostField.setColumns(10);
		hostField.setBounds(175, 95, 121, 20);
		panel_10.add(hostField);
		
		JLabel lblNewLabel_16 = new JLabel("User profile");
		lblNewLabel_16.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblNewLabel_16.setBounds(34, 128, 80, 14);
		panel_10.add(lblNewLabel_16);
		
		userField = new JTextField();
		userField.setFont(new Font("Tahoma", Font.PLAIN, 11));
		userField.setColumns(10);
		userField.setBounds(175, 125, 121, 20);
		panel_10.add(userField);
		
		JLabel lblNewLabel_17 = new JLabel("Password");
		lblNewLabel_17.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblNewLabel_17.setBounds(34, 157, 46, 14);
		panel_10.add(lblNewLabel_17);
		
		passwordField = new JPasswordField();
		passwordField.setFont(new Font("Tahoma", Font.PLAIN, 11));;
		passwordField.setBounds(175, 154, 121, 20);
		panel_10.add(passwordField);
		
		passiveCheck = new JCheckBox("Use Passive mode");
		passiveCheck.setFont(new Font("Tahoma", Font.PLAIN, 11));
		passiveCheck.setBounds(175, 206, 121, 23);
		panel_10.add(passiveCheck);
		
		tlsCheck = new JCheckBox("Use secure connection (TLS/SSL)");
		tlsCheck.setFont(new Font("Tahoma", Font.PLAIN, 11));
		tlsCheck.setBounds(175, 224, 195, 23);
		panel_10.add(tlsCheck);
		
		restoreAspCheck = new JCheckBox("Use restore keyword RSTASP()");
		restoreAspCheck.setFont(new Font("Tahoma", Font.PLAIN, 11));
		restoreAspCheck.setBounds(175, 242, 195, 23);
		panel_10.add(restoreAspCheck);
		
		logCheck = new JCheckBox("Create a log file");
		logCheck.setFont(new Font("Tahoma", Font.PLAIN, 11));
		logCheck.setBounds(175, 261, 140, 23);
		panel_10.add(logCheck);
		
		workLibField = new JTextField();
		// Keys typed into the work-library field go through LibraryKeyListener.
		workLibField.addKeyListener(new LibraryKeyListener(this));
		workLibField.setFont(new Font("Tahoma", Font.PLAIN, 11));
		workLibField.setBounds(175, 183, 121, 20);
		panel_10.add(workLibField);
		
		JLabel lblNewLabel_18 = new JLabel("/QSYS.LIB lib for workfiles");
		lblNewLabel_18.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblNewLabel_18.setBounds(34, 183, 130, 14);
		panel_10.add(lblNewLabel_18);
		
		JLabel lblNewLabel_25 = new JLabel("<html>(Enter just the library name, e.g. 'MYLIB')</html>");
		lblNewLabel_25.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblNewLabel_25.setBounds(306, 176, 121, 28);
		panel_10.add(lblNewLabel_25);
		
		JPanel panel_12 = new JPanel();
		panel_12.setLayout(null);
		panel_12.setBackground(SystemColor.menu);
		// The Restore parameters card holds the ASP combo.
		cards.add(panel_12, "Restore parameters");
		
		JPanel panel_13 = new JPanel();
		panel_13.setLayout(null);
		panel_13.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		panel_13.setBackground(Color.WHITE);
		panel_13.setBounds(0, 0, 510, 67);
		panel_12.add(panel_13);
		
		JLabel lblNewLabel_20 = new JLabel("Restore parameters");
		lblNewLabel_20.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblNewLabel_20.setBounds(10, 11, 151, 14);
		panel_13.add(lblNewLabel_20);
		
		JLabel lblNewLabel_21 = new JLabel("Set the parameters to use when restoring");
		lblNewLabel_21.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblNewLabel_21.setBounds(20, 36, 218, 14);
		panel_13.add(lblNewLabel_21);
		
		JLabel lblNewLabel_22 = new JLabel("ASP to install on:");
		lblNewLabel_22.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblNewLabel_22.setBounds(86, 119, 88, 14);
		panel_12.add(lblNewLabel_22);
		
		aspCombo = new JComboBox();
		aspCombo.setFont(new Font("Tahoma", Font.PLAIN, 11));
		// These items are the same strings that /RSTASP accepts, so a command-line value always
		// matches one of them.
		aspCombo.setModel(new DefaultComboBoxModel(new String[] {"*SAVASP", "1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16"}));
		aspCombo.setBounds(251, 116, 145, 20);
		panel_12.add(aspCombo);
		
		JLabel lblNewLabel_23 = new JLabel("<html><u>Please note</u><br>When restoring, the selected Auxiliary storage pool is only used on commands to restore objects in the Object File System (RSTLIB and RSTOBJ) as ASP is not supported directly in the Integrated File System (IFS).<br><br>Click on the help button for further information.</html>");
		lblNewLabel_23.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblNewLabel_23.setVerticalAlignment(SwingConstants.TOP);
		lblNewLabel_23.setBounds(86, 155, 326, 107);
		panel_12.add(lblNewLabel_23);
		
		JPanel panel_14 = new JPanel();
		panel_14.setLayout(null);
		panel_14.setBackground(SystemColor.menu);
		// The Start installation card only shows text.
		cards.add(panel_14, "Start installation");
		
		JPanel panel_15 = new JPanel();
		panel_15.setLayout(null);
		panel_15.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		panel_15.setBackground(Color.WHITE);
		panel_15.setBounds(0, 0, 510, 67);
		panel_14.add(panel_15);
		
		JLabel lblNewLabel_24 = new JLabel("Start the installation");
		lblNewLabel_24.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblNewLabel_24.setBounds(10, 11, 151, 14);
		panel_15.add(lblNewLabel_24);
		
		JLabel label_2 = new JLabel("Are you ready?");
		label_2.setFont(new Font("Tahoma", Font.PLAIN, 11));
		label_2.setBounds(20, 36, 92, 14);
		panel_15.add(label_2);
		
		JLabel label_3 = new JLabel("<html>The installation program has collected all the information needed to install the software.<br><br>Click on the button 'Next' to start the installation.</html>");
		label_3.setFont(new Font("Tahoma", Font.PLAIN, 11));
		label_3.setVerticalAlignment(SwingConstants.TOP);
		label_3.setBounds(86, 127, 326, 67);
		panel_14.add(label_3);
		
		JPanel panel_16 = new JPanel();
		panel_16.setLayout(null);
		panel_16.setBackground(SystemColor.menu);
		// The Progress card; the step bar, the total bar and statusLabel are handed to
		// InstallTask, which reports through them.
		cards.add(panel_16, "Progress");
		
		JPanel panel_17 = new JPanel();
		panel_17.setLayout(null);
		panel_17.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		panel_17.setBackground(Color.WHITE);
		panel_17.setBounds(0, 0, 510, 67);
		panel_16.add(panel_17);
		
		JLabel lblNewLabel_26 = new JLabel("Progress");
		lblNewLabel_26.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblNewLabel_26.setBounds(10, 11, 64, 14);
		panel_17.add(lblNewLabel_26);
		
		JLabel label_4 = new JLabel("Progress of the installation");
		label_4.setFont(new Font("Tahoma", Font.PLAIN, 11));
		label_4.setBounds(20, 36, 141, 14);
		panel_17.add(label_4);
		
		progressField = new JTextField();
		progressField.setEditable(false);
		progressField.setHorizontalAlignment(SwingConstants.CENTER);
		progressField.setText("Installation is in progress. Please wait ...");
		progressField.setBackground(SystemColor.menu);
		progressField.setBorder(new BevelBorder(BevelBorder.LOWERED, null, null, null, null));
		progressField.setBounds(38, 114, 435, 30);
		panel_16.add(progressField);
		progressField.setColumns(10);
		
		stepProgress = new JProgressBar();
		stepProgress.setForeground(new Color(0, 204, 51));
		stepProgress.setStringPainted(true);
		stepProgress.setBounds(38, 172, 435, 30);
		panel_16.add(stepProgress);
		
		totalProgress = new JProgressBar();
		totalProgress.setForeground(new Color(0, 102, 0));
		totalProgress.setStringPainted(true);
		totalProgress.setBounds(38, 228, 435, 30);
		panel_16.add(totalProgress);
		
		statusLabel = new JLabel("");
		// statusLabel is hidden, but it is still passed to InstallTask.
		statusLabel.setVisible(false);
		statusLabel.setBounds(160, 269, 46, 14);
		panel_16.add(statusLabel);
			
		JPanel panel_18 = new JPanel();
		panel_18.setLayout(null);
		panel_18.setBackground(SystemColor.menu);
		// The License code card; keys typed in licenseField go through LicenseCodeKeyFilter.
		cards.add(panel_18, "License code");
		
		JPanel panel_19 = new JPanel();
		panel_19.setLayout(null);
		panel_19.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		panel_19.setBackground(Color.WHITE);
		panel_19.setBounds(0, 0, 510, 67);
		panel_18.add(panel_19);
		
		JLabel label_5 = new JLabel("License code");
		label_5.setFont(new Font("Tahoma", Font.BOLD, 11));
		label_5.setBounds(10, 11, 95, 14);
		panel_19.add(label_5);
		
		JLabel label_6 = new JLabel("Apply the License code you have received");
		label_6.setFont(new Font("Tahoma", Font.PLAIN, 11));
		label_6.setBounds(20, 36, 210, 14);
		panel_19.add(label_6);
		
		JLabel lblNewLabel_27 = new JLabel("Enter the License Code:");
		lblNewLabel_27.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblNewLabel_27.setBounds(72, 144, 122, 14);
		panel_18.add(lblNewLabel_27);
		
		licenseField = new JTextField();
		licenseField.addKeyListener(new LicenseCodeKeyFilter(this));
		licenseField.setBounds(200, 141, 244, 20);
		panel_18.add(licenseField);
		licenseField.setColumns(10);
		
		JLabel lblNewLabel_28 = new JLabel("<html><u>Please note</u><br>You must enter the License Code exactly as it is written in the material you have received. That is, if it contains letters they must match upper- and lowercase.</html>");
		lblNewLabel_28.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblNewLabel_28.setVerticalAlignment(SwingConstants.TOP);
		lblNewLabel_28.setBounds(72, 216, 371, 67);
		panel_18.add(lblNewLabel_28);
		
		JPanel panel = new JPanel();
		panel.setLayout(null);
		panel.setBackground(SystemColor.menu);
		// The Finish text card shows the distribution's finish text.
		cards.add(panel, "Finish text");
		
		JPanel panel_20 = new JPanel();
		panel_20.setLayout(null);
		panel_20.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		panel_20.setBackground(Color.WHITE);
		panel_20.setBounds(0, 0, 510, 67);
		panel.add(panel_20);
		
		JLabel label_7 = new JLabel("Installation is finished");
		label_7.setFont(new Font("Tahoma", Font.BOLD, 11));
		label_7.setBounds(10, 11, 151, 14);
		panel_20.add(label_7);
		
		JLabel label_8 = new JLabel("Information about the software");
		label_8.setFont(new Font("Tahoma", Font.PLAIN, 11));
		label_8.setBounds(20, 36, 162, 14);
		panel_20.add(label_8);
		
		JScrollPane scrollPane_2 = new JScrollPane();
		scrollPane_2.setBounds(25, 78, 459, 224);
		panel.add(scrollPane_2);
		
		JTextArea finishTextArea = new JTextArea();
		finishTextArea.setWrapStyleWord(true);
		finishTextArea.setLineWrap(true);
		finishTextArea.setFont(new Font("Tahoma", Font.PLAIN, 11));
		finishTextArea.setEditable(false);
		finishTextArea.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		scrollPane_2.setViewportView(finishTextArea);
		
		JPanel panel_23 = new JPanel();
		panel_23.setLayout(null);
		panel_23.setBackground(SystemColor.menu);
		// The Finish card; showCard disables Next when it is shown.
		cards.add(panel_23, "Finish");
		
		JPanel panel_24 = new JPanel();
		panel_24.setLayout(null);
		panel_24.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		panel_24.setBackground(Color.WHITE);
		panel_24.setBounds(0, 0, 510, 67);
		panel_23.add(panel_24);
		
		JLabel label_11 = new JLabel("Installation is finished");
		label_11.setFont(new Font("Tahoma", Font.BOLD, 11));
		label_11.setBounds(10, 11, 151, 14);
		panel_24.add(label_11);
		
		JLabel label_12 = new JLabel("That's it! We are done!");
		label_12.setFont(new Font("Tahoma", Font.PLAIN, 11));
		label_12.setBounds(20, 36, 218, 14);
		panel_24.add(label_12);
		
		JLabel label_13 = new JLabel("<html><u>The installation is finished</u><br>The software, or the parts you have selected, has been installed.<br><br><br>The installation was done by iInstall Reborn - A Cool utility to install IBM i (r) software.</html>");
		label_13.setFont(new Font("Tahoma", Font.PLAIN, 11));
		label_13.setVerticalAlignment(SwingConstants.TOP);
		label_13.setBounds(66, 121, 363, 96);
		panel_23.add(label_13);
		
		JPanel panel_26 = new JPanel();
		panel_26.setLayout(null);
		panel_26.setBackground(SystemColor.menu);
		// The failure card; showCard disables both Next and Back here, so Close is the only way
		// out.
		cards.add(panel_26, "Installation failed");
		
		JPanel panel_27 = new JPanel();
		panel_27.setLayout(null);
		panel_27.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		panel_27.setBackground(Color.WHITE);
		panel_27.setBounds(0, 0, 510, 67);
		panel_26.add(panel_27);
		
		JLabel label_15 = new JLabel("Installation has been cancelled");
		label_15.setFont(new Font("Tahoma", Font.BOLD, 11));
		label_15.setBounds(10, 11, 185, 14);
		panel_27.add(label_15);
		
		JLabel label_16 = new JLabel("Something went wrong");
		label_16.setFont(new Font("Tahoma", Font.PLAIN, 11));
		label_16.setBounds(20, 36, 218, 14);
		panel_27.add(label_16);
		
		JLabel label_17 = new JLabel("<html><u>The installation has been cancelled</u><br>The installation of the software, or the parts you have selected, has been cancelled.<br><br>If the reason for this is something you can do, like missing authority to use or replace objects, you can correct this and try again. Otherwise contact the software supplier and report the problem.<br><br>Depending on what went wrong, you might need to perform a manual cleanup on your IBM i®.<br><br><br>The installation was done by iInstall Reborn - A cool utility to install IBM i® software.</html>");
		label_17.setVerticalAlignment(SwingConstants.TOP);
		label_17.setFont(new Font("Tahoma", Font.PLAIN, 11));
		label_17.setBounds(65, 86, 363, 202);
		panel_26.add(label_17);
		
		// The history is still empty here, so Back stays disabled and "Welcome" becomes the first
		// history entry.
		showCard("Welcome");
		
		// A fresh DistObject keeps dist non-null when loadDistribution fails without assigning it.
		dist = new DistObject();
		
		// load the distribution information
		
		loadDistribution();
		
		// When loading fails, the texts, the frame title and the group list are left unfilled.
		if (!loadFailed)
		{
		
			// update GUI
			
			welcomeTitleLabel.setText("<html>Welcome to the " + dist.getDistTitle() + " installation assistant.</html>");
			welcomeInfoLabel.setText("<html>iInstall Reborn Assistant helps you installing " + dist.getDistTitle() + " on an IBM i®.</html>");
			frame.setTitle(dist.getDistTitle()+" - iInstall Reborn Installer");
			// Each text is optional; its area stays empty when the flag is off. Setting the caret
			// to 0 scrolls the area back to its top.
			if (dist.isIncludeWelcomeText())
			{
				welcomeTextArea.setText(dist.getWelcomeText());
				welcomeTextArea.setCaretPosition(0);
			}
			if (dist.isIncludeLicenseAgreementText())
			{
				licenseTextArea.setText(dist.getLicenseAgreementText());
				licenseTextArea.setCaretPosition(0);
			}
			if (dist.isIncludeFinishText())
			{
				finishTextArea.setText(dist.getFinishText());
				finishTextArea.setCaretPosition(0);
			}
			
			// Each group gets a checkbox that starts selected, so the Special card and an
			// unattended run both begin with all groups chosen.
			dist.groupList.forEach((Consumer<OneGroup>) (n) -> {JCheckBox cb = new JCheckBox(n.getGroupName());cb.setSelected(true); model.addElement(cb);});
		}
	}
	
	/**
	 * Copies the serialized script out of the jar into a temp file, then deserializes a DistObject
	 * from that file into dist. Any failure shows an error dialog and sets loadFailed, and dist
	 * keeps its previous value.
	 */
	private void loadDistribution()
	{
		File tempFile = null;
		FileInputStream fileIn = null;
		ObjectInputStream in = null;
		
		// Reset first, so the second call made from checkCommandLine does not keep a failure from
		// an earlier call.
		loadFailed = false;
		
		try
		{
			// The temp file is created before the resource is looked up; the finally block deletes
			// it in every case.
			tempFile = File.createTempFile("iinstall", ".dist");
			
			InputStream is = getClass().getResourceAsStream("/data/iinstall.dist");

			// A missing resource shows a dialog and sets loadFailed without touching dist.
			if (is == null) { JOptionPane.showMessageDialog(frame, "The installation package does not contain an installation script.\n\nContact your supplier.", "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE); loadFailed = true;}
	        else
			{
				OutputStream out = new FileOutputStream(tempFile);
			    byte[] buf = new byte[1024];
			    int len;
			    // The copy uses 1024-byte chunks; read returns -1 at the end of the stream, which
			    // ends the loop.
			    while ((len = is.read(buf)) > 0){out.write(buf, 0, len);}
			    out.close();
			    is.close();
			  
			    fileIn = new FileInputStream(tempFile);
			    in = new ObjectInputStream(fileIn);
			    // The stream's first object must be a DistObject; any other type raises a
			    // ClassCastException, which the general catch below reports.
			    dist = (DistObject) in.readObject();
			}
		}
		catch (ClassNotFoundException ex)
		{
			// A ClassNotFoundException means the script refers to a class that can't be resolved
			// here.
			JOptionPane.showMessageDialog(frame, "The version of the script is not compatible with this version of iInstall Reborn Installer.", "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE); loadFailed = true;
		}
		catch(Exception e)
		{
			// Any other failure, such as an I/O error or a wrong object type, is reported with its
			// text.
			JOptionPane.showMessageDialog(frame, "An error occurred loading installation script:\n\n" + e.toString(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE); loadFailed = true;
		}
		finally
		{
			// Both input streams are closed and the temp file is deleted; errors during this
			// cleanup are ignored.
			try
			{
				if (in != null) {in.close();}
			    if (fileIn != null){fileIn.close();}
				if (tempFile != null){tempFile.delete();}
			} catch (Exception e) {}
		}
	}
	
	/**
	 * Shows the card with the given key. Back is enabled only when an earlier card has been
	 * recorded, and then the per-card overrides below apply.
	 */
	final void showCard(String name)
	{
		// The history is checked before the new name is pushed, so the very first card shows Back
		// disabled and every later card shows it enabled unless an override applies.
		if (history.isEmpty())
		{
			backButton.setEnabled(false);
		}
		else
		{
			backButton.setEnabled(true);
		}
		
		if (name == "Progress")
		{
			// Back stays disabled while the install is running.
			backButton.setEnabled(false);
		}
		else if (name == "License code")
		{
			// back button enabled
		}
		else if (name == "Finish")
		{
			// Next is disabled on the Finish card.
			nextButton.setEnabled(false);
		}
		else if (name == "Installation failed")
		{
			// On the failure card both navigation buttons are disabled.
			nextButton.setEnabled(false);
			backButton.setEnabled(false);
		}
		
		// Showing the current card again only updates the buttons: calling showCard("Host
		// information") twice in a row pushes that key only once.
		if (currentCard != name)
		{
			currentCard = name;
			history.push(name);
			CardLayout cl = (CardLayout) cards.getLayout();
			cl.show(cards, name);
		}
		
	}


}
