package dk.jw.update;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class checkForNewVersion {
	VersionCheckWorker worker = null;
	int versionStatus = 0;
	String infoText = "";
	InfoType infoType = InfoType.TEXT;
	/**
	 * @wbp.parser.constructor
	 */
	public checkForNewVersion(String propertyFile, String version, InfoType infoType, JButton versionButton, String dialogTitle, Component parent, String iconPath) throws IOException {
		// Load "ShowVersion" properties from the properties file
		Properties prop = new Properties();
		InputStream input = null;
		boolean NewVersionAutoCheck = false;
		String NewVersionURL = null;
		// a property file name must be given
		if (propertyFile.isEmpty()) throw new NullPointerException("propertyFile is blank/null");
		// opens property file
		input = new FileInputStream(propertyFile);
		try {
			// loads properties from file
			prop.load(input);
		} finally {
			// we no longer need the properties file
			input.close();
		}
		// get value for "newversionurl" key
		NewVersionURL = prop.getProperty("NewVersionURL");
		// the version URL is required
		if (NewVersionURL == null) throw new NullPointerException("NewVersionURL is not defined in the propertyfile '" + propertyFile + "'.");
		String autocheck = prop.getProperty("NewVersionAutoCheck");
		// if autocheck not found then assume false
		if (autocheck == null) autocheck = "false";
		// set boolean value for "NewVersionAutoCheck" key
		NewVersionAutoCheck = autocheck.toLowerCase().equals("true") ? true : false;
		if (versionButton == null) throw new NullPointerException("versionButtion is null");
		// set an actionlistener on the button which will check the server if no update info has already been retrieved
		versionButton.addActionListener(new UpdateButtonListener(this, NewVersionURL, infoType, version, iconPath, parent, dialogTitle));
		// see if autocheck is turned on
		if (NewVersionAutoCheck) {
			// A new backgroundthread is created to check for a new version
			worker = new VersionCheckWorker(this, NewVersionURL, version, infoType);
			// Listens for when the thread is done so we can switch the buttons state
			worker.addPropertyChangeListener(new UpdateCheckListener(this, versionButton));
			// Start the thread
			worker.execute();
		} else {
			// Do not check automatically, only change the button to indicate the user can check it himself
			versionStatus = 0;
			versionButton.setText("Check for new version");
			versionButton.setEnabled(true);
		}
	}
	/**
	 * Retrieves the version info from the server.
	 * @param newversion checkForNewVersion instance
	 * @param url String
	 * @param infoType InfoType
	 * @throws IOException
	 */
	static void loadInfo(checkForNewVersion newversion, String url, InfoType infoType) throws IOException {
		newversion.infoType = infoType;
		URL iURL = new URL(url);
		StringBuffer sb = new StringBuffer("");
		try (Reader in = new InputStreamReader(iURL.openStream(), StandardCharsets.UTF_8)) {
			int s;
			while ((s = in.read()) != -1) {
				sb.append((char)s);
			}
		}
		newversion.infoText = sb.toString();
	}
	/**
	 * Extracts the version from the version info
	 * <p>Example: <code>[version]1.1[/version]</code>.</p>
	 * @param newversion checkForNewVersion instance
	 * @return String value of version
	 */
	static String getVersion(checkForNewVersion newversion) {
		int startPos;
		int endPos;
		if (newversion.infoType == InfoType.HTML) {
			// if the infotype is html then we expect the text to be encapsulated in paragraphs
			startPos = newversion.infoText.indexOf("<p>[version]");
			endPos = newversion.infoText.indexOf("[/version]</p>");
			// both tags must be present
			if ((startPos != -1) && (endPos != -1)) {
				return newversion.infoText.substring(startPos+12, endPos);
			} else {
				return "0";
			}
		} else {
			// we expect text without any kind of encapsulation
			startPos = newversion.infoText.indexOf("[version]");
			endPos = newversion.infoText.indexOf("[/version]");
			// both tags must be present
			if ((startPos != -1) && (endPos != -1)) {
				return newversion.infoText.substring(startPos+9, endPos);
			} else {
				return "0";
			}
		}
	}
	/**
	 * Extract the downloadfile tag from the version info
	 * @param newversion checkForNewVersion instance
	 * @return String value of downloadfile tag, should be a full URL to the file to download
	 */
	static String getDownloadUrl(checkForNewVersion newversion) {
		int startPos;
		int endPos;
		if (newversion.infoType == InfoType.HTML) {
			// if the infotype is html then we expect the tag to be encapsulated in paragraphs
			startPos = newversion.infoText.indexOf("<p>[downloadfile]");
			endPos = newversion.infoText.indexOf("[/downloadfile]</p>");
			// both tags must be present
			if ((startPos != -1) && (endPos != -1)) {
				return newversion.infoText.substring(startPos+17, endPos);
			} else {
				return "";
			}
		} else {
			// we expect tag without any kind of encapsulation
			startPos = newversion.infoText.indexOf("[downloadfile]");
			endPos = newversion.infoText.indexOf("[/downloadfile]");
			// both tags must be present
			if ((startPos != -1) && (endPos != -1)) {
				return newversion.infoText.substring(startPos+14, endPos);
			} else {
				return "";
			}
		}
	}
	/**
	 * Extracts a short information text from the version info
	 * <p>Example: <code>[information]This version introduces some cool new features[/information]</code></p>
	 * @param newversion checkForNewVersion instance
	 * @return String value of information tag
	 */
	static String getInformation(checkForNewVersion newversion) {
		int startPos;
		int endPos;
		if (newversion.infoType == InfoType.HTML) {
			// if the infotype is html then we expect the tag to be encapsulated in paragraphs
			startPos = newversion.infoText.indexOf("<p>[information]");
			endPos = newversion.infoText.indexOf("[/information]</p>");
			// both tags must be present
			if ((startPos != -1) && (endPos != -1)) {
				return newversion.infoText.substring(startPos+16, endPos);
			} else {
				return "?";
			}
		} else {
			// we expect tag without any kind of encapsulation
			startPos = newversion.infoText.indexOf("[information]");
			endPos = newversion.infoText.indexOf("[/information]");
			// both tags must be present
			if ((startPos != -1) && (endPos != -1)) {
				return newversion.infoText.substring(startPos+13, endPos);
			} else {
				return "?";
			}
		}
	}
	/**
	 * Clears the thread variable.
	 * @param newversion checkForNewVersion instance
	 * @param worker VersionCheckWorker instance
	 */
	static void clearWorker(checkForNewVersion newversion, VersionCheckWorker worker) {
		newversion.worker = null;
	}

	public enum InfoType {
		TEXT, HTML;
	}

	public class newVersionInfo extends JDialog {
		private static final long serialVersionUID = 1L;
		private JEditorPane infoPane;
		private JScrollPane scp;
		private JButton ok;
		private JButton cancel;
		private JPanel pan1;
		private JPanel pan2;
		
		public newVersionInfo(String description, String iconPath, Component parent) {
			super();
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			setTitle("New version available");
			setModal(true);
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			// setup main panel
			pan1 = new JPanel();
			pan1.setLayout(new BorderLayout());
			// setup bottom panel with buttons
			pan2 = new JPanel();
			pan2.setLayout(new FlowLayout());
			// setup editor panel with description
			infoPane = new JEditorPane();
			infoPane.setFont(new Font("Tahoma", Font.PLAIN, 11));
			infoPane.setEditable(false);
			infoPane.setContentType("text/html");
			infoPane.setText(description);
			scp = new JScrollPane();
			scp.setViewportView(infoPane);
			// some of the buttons are only relevant if a download URL is accessible
			if (!checkForNewVersion.getDownloadUrl(checkForNewVersion.this).isEmpty()) {
				// We add a button for an automatic update when user clicks
				ok = new JButton("Update");
				ok.setFont(new Font("Tahoma", Font.PLAIN, 11));
				ok.addActionListener(new UpdateClickListener(this));
				pan2.add(ok);
			}
			// add a cancel button
			cancel = new JButton("Cancel");
			cancel.setFont(new Font("Tahoma", Font.PLAIN, 11));
			cancel.addActionListener(new CancelListener(this));
			pan2.add(cancel);
			// add the pieces to the main panel
			pan1.add(pan2, BorderLayout.SOUTH);
			pan1.add(scp, BorderLayout.CENTER);
			// finally add the main panel
			getContentPane().add(pan1);
			// set the dialogs icon
			if (!iconPath.isEmpty()) {
				URL url = getClass().getResource(iconPath);
				setIconImage(new ImageIcon(url).getImage());
			}
			setSize(550, 370);
			setLocationRelativeTo(parent);
		}
		/**
		 * Launches the update jar with the download URL and the name of this jar, then exits.
		 */
		void exitAndUpdate() {
			try {
				// We need the name of the jarfile without a path
				String jar = new File(checkForNewVersion.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath()).getName();
				// Arguments must be surrounded by quotes
				String CMDPrefix = "\"";
				String CMDSuffix = "\"";
				String[] cmd = { "java", "-jar", "updater" + File.separator + "update.jar", CMDPrefix + checkForNewVersion.getDownloadUrl(checkForNewVersion.this) + CMDSuffix, CMDPrefix + jar + CMDSuffix };
				Runtime.getRuntime().exec(cmd);
			} catch (Exception ex) {
				// Failed to start the updater
				JOptionPane.showMessageDialog(null, "An error occurred while trying to get update info from the server:" + "\n" + "\n" + ex.toString(), "", JOptionPane.ERROR_MESSAGE);
			}
			// Finally close this JVM
			System.exit(0);
		}
	}
}
