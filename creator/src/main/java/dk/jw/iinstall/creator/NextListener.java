package dk.jw.iinstall.creator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.swing.JOptionPane;

//
// Class for Next-button on panes
//
final class NextListener implements ActionListener {

	// Members
	private iinstcrt creator;

	//
	// Constructor
	//
	NextListener (iinstcrt creator) {
		this.creator = creator;
	}

	//
	// Actionlistener for Next button
	//
	public final void actionPerformed(ActionEvent e) {

		// Next works as a step machine keyed on the current pane title. nextPane starts as the
		// current pane, so any failed check re-shows the same pane through the pushAndShow call at
		// the end.
		creator.logger.info("BtnNext-Clicked: Start");
		creator.logger.info("BtnNext-Clicked: Current pane is '" + creator.currentPage + "'");

		// Which panel are we on?
		String nextPane = creator.currentPage;
		if (creator.currentPage == "What to do") {
		// -------------------------------------------------- Pane - What to do ---------------------------------------------------

			if (creator.createNewRadio.isSelected()) {

				// No starts a new script. Cancel, or closing the dialog, stays on this pane with the
				// script kept.
				if (creator.scriptChanged == true) {
				// Script has been modified. Save this?
					creator.logger.info("BtnNext-Clicked: Script changed. Save changes before continuing?");
					int dialogResult = JOptionPane.showConfirmDialog (null, "Save changes before continuing?","iInstall Reborn - Creator", JOptionPane.YES_NO_CANCEL_OPTION);
					if (dialogResult == JOptionPane.YES_OPTION) {
					// User answered Yes
						creator.logger.info("BtnNext-Clicked: User replied YES");
						// Show Save pane, if not already there
						if (!creator.currentPage.equals("Save installation package script")) {
							// Show save pane
							nextPane = "Save installation package script";
						}
					} else if (dialogResult == JOptionPane.NO_OPTION) {
						creator.logger.info("BtnNext-Clicked: User replied NO");
						// No - continue
						// New script, host information
						creator.resetFields();
						nextPane = "Host information";
					}
				} else {
				// New script, host information
					creator.resetFields();
					nextPane = "Host information";
				}
			} else {
			// Edit existing installation package
				nextPane = "Edit existing installation package";
				// The edit button stays off while the edit pane is shown. BackListener turns it on
				// again when that pane is left.
				creator.nextButton.setEnabled(false);
			}
		} else if (creator.currentPage == "Edit existing installation package") {
		// ---------------------------------------- Pane - Edit existing installation package ------------------------------------------

			// Move to next form
			nextPane = "Host information";
		} else if (creator.currentPage == "Host information") {
		// ---------------------------------------------- Pane - Host information ---------------------------------------------

			if (creator.hostField.getText().isEmpty()) {
				// No host name or IP. Warn user
				JOptionPane.showMessageDialog(creator.frame, "You must enter a host name or IP address", "iInstall Reborn - Creator", JOptionPane.ERROR_MESSAGE);
			} else if (creator.userField.getText().isEmpty()) {
					// No user name. Warn user
					JOptionPane.showMessageDialog(creator.frame, "You must enter a user name", "iInstall Reborn - Creator", JOptionPane.ERROR_MESSAGE);
			} else if (new String(creator.passwordField.getPassword()).isEmpty()) {
					// No password. Warn user
					JOptionPane.showMessageDialog(creator.frame, "You must enter a password", "iInstall Reborn - Creator", JOptionPane.ERROR_MESSAGE);
			} else if (creator.workLibField.getText().trim().length() == 0) {
					// No work library. Warn user
					JOptionPane.showMessageDialog(creator.frame, "You must enter a work library, e.g. QGPL", "iInstall Reborn - Creator", JOptionPane.ERROR_MESSAGE);
			} else if (creator.workLibField.getText().trim().toUpperCase().equals("QTEMP")) {
					// No QTEMP as worklib. Warn user
					JOptionPane.showMessageDialog(creator.frame, "The work library cannot be QTEMP", "iInstall Reborn - Creator", JOptionPane.ERROR_MESSAGE);
			} else {
			// Have everything we need. Try connecting
				try {
					// We got a host. Save settings for host, user, library to properties file
					// Read connectionsettings
			   		Properties properties = new Properties();
			   		// The file is read completely before it is reopened for writing.
			   		// FileOutputStream truncates it, so loading after opening would lose the keys
			   		// not set below.
			   		InputStream inStream = new FileInputStream("iinstcrt.prop");
			   		properties.load(inStream);
			   		inStream.close();
			   		// Only host, user and worklib are written. The password is never put in the
			   		// file.
			   		OutputStream outStream = new FileOutputStream("iinstcrt.prop");
			   		if (creator.saveInSettingsCheck.isSelected()) {
			   			// User want to remember
			   			properties.setProperty("host", creator.hostField.getText());
			   			properties.setProperty("user", creator.userField.getText());
			   			// The library is stored trimmed, matching the trimmed checks above and the
			   			// value kept in workLib.
			   			properties.setProperty("worklib", creator.workLibField.getText().trim());
			   		} else {
			   			// User want to forget
			   			properties.setProperty("host", "");
			   			properties.setProperty("user", "");
			   			properties.setProperty("worklib", "");
			   		}
			   		properties.store(outStream, null);
			   		outStream.close();

			   		// Remember work library
			   		creator.workLib = creator.workLibField.getText().trim();

					// The wizard moves on only if connectToHost and checkNeededAuth both return true. A
					// false from either leaves nextPane unchanged, so the Host information pane is
					// shown again.
					if (creator.connectToHost(creator.as400, creator.hostField.getText(), creator.userField.getText(), new String(creator.passwordField.getPassword()))) {
						// We got a working connection - try getting worklibrary
						if (creator.checkNeededAuth(creator.as400, creator.workLib)) {
						// We are in bizz
							// Load target release list
							creator.getSupVersions(creator.targetReleaseCombo, creator.workLib);

							nextPane = "Settings for installation package";
						}
					}
				} catch(Exception ex) {
					// Any exception in this block, including a missing or unwritable
					// iinstcrt.prop, is reported as a connection error and keeps the current pane.
					creator.logger.info("BtnNext-Clicked: An error has occured trying to connect to the host: " + ex.toString());
					// Inform user that we couldn't connect
					JOptionPane.showMessageDialog(creator.frame, "An error has occured trying to connect to the host:\n\n" + ex.toString(), "iInstall Reborn - Creator", JOptionPane.ERROR_MESSAGE);
				}
			}
		} else if (creator.currentPage == "Settings for installation package") {
		// --------------------------------------- Pane - Settings for installation package -------------------------------------------
			// Title checked
			if (creator.titleField.getText().isEmpty()) {
				// Sorry, title necessary
				JOptionPane.showMessageDialog(creator.frame, "The Title field must be filled.", "iInstall Reborn - Creator", JOptionPane.ERROR_MESSAGE);
			} else {
				// Optional panes follow a fixed order: Welcome, License agreement, Finished,
				// License code, Command, User profile, Authority, then Groups and objects. For
				// example, with only Finished and Command ticked, the route is Settings, Finished
				// text, Command, Groups and objects.
				if (creator.welcomeCheck.isSelected()) {
					nextPane = "Welcome text";
				} else if (creator.licenseAgreementCheck.isSelected()) {
					nextPane = "License agreement";
				} else if (creator.finishedCheck.isSelected()) {
					nextPane = "Finished text";
				} else if (creator.licenseCodeCheck.isSelected()) {
					nextPane = "License code";
				} else if (creator.endCmdCheck.isSelected()) {
					nextPane = "Command to run at end of installation";
				} else if (creator.specificUserCheck.isSelected()) {
					nextPane = "Install specific user profile";
				} else if (creator.mustHaveAuthCheck.isSelected()) {
					nextPane = "Install having special authority";
				} else {
					nextPane = "Groups and objects";
				}
			}
		} else if (creator.currentPage == "Welcome text") {
		// ---------------------------------------------- Pane - Welcome text ---------------------------------------------
			if (creator.welcomeArea.getText().isEmpty()) {
				// Sorry, field necessary
				JOptionPane.showMessageDialog(creator.frame, "You must enter some text for the Welcome text", "iInstall Reborn - Creator", JOptionPane.ERROR_MESSAGE);
			} else {
				// Each optional pane's chain starts with the options after its own, so every
				// ticked pane is visited once and never loops back. The same pattern holds at each
				// later pane.
				if (creator.licenseAgreementCheck.isSelected()) {
					nextPane = "License agreement";
				} else if (creator.finishedCheck.isSelected()) {
					nextPane = "Finished text";
				} else if (creator.licenseCodeCheck.isSelected()) {
					nextPane = "License code";
				} else if (creator.endCmdCheck.isSelected()) {
					nextPane = "Command to run at end of installation";
				} else if (creator.specificUserCheck.isSelected()) {
					nextPane = "Install specific user profile";
				} else if (creator.mustHaveAuthCheck.isSelected()) {
					nextPane = "Install having special authority";
				} else {
					nextPane = "Groups and objects";
				}
			}
		} else if (creator.currentPage == "License agreement") {
		// --------------------------------------------- Pane - License agreement ---------------------------------------------
			if (creator.licenseArea.getText().isEmpty()) {
				// Sorry, field necessary
				JOptionPane.showMessageDialog(creator.frame, "You must enter some text for the License Agreement text", "iInstall Reborn - Creator", JOptionPane.ERROR_MESSAGE);
			} else {
				if (creator.finishedCheck.isSelected()) {
					nextPane = "Finished text";
				} else if (creator.licenseCodeCheck.isSelected()) {
					nextPane = "License code";
				} else if (creator.endCmdCheck.isSelected()) {
					nextPane = "Command to run at end of installation";
				} else if (creator.specificUserCheck.isSelected()) {
					nextPane = "Install specific user profile";
				} else if (creator.mustHaveAuthCheck.isSelected()) {
					nextPane = "Install having special authority";
				} else {
					nextPane = "Groups and objects";
				}
			}
		} else if (creator.currentPage == "Finished text") {
		// ----------------------------------------------- Pane - Finishedtext -----------------------------------------------
			if (creator.finishArea.getText().isEmpty()) {
				// Sorry, field necessary
				JOptionPane.showMessageDialog(creator.frame, "You must enter some text for the Finished text", "iInstall Reborn - Creator", JOptionPane.ERROR_MESSAGE);
			} else {
				if (creator.licenseCodeCheck.isSelected()) {
					nextPane = "License code";
				} else if (creator.endCmdCheck.isSelected()) {
					nextPane = "Command to run at end of installation";
				} else if (creator.specificUserCheck.isSelected()) {
					nextPane = "Install specific user profile";
				} else if (creator.mustHaveAuthCheck.isSelected()) {
					nextPane = "Install having special authority";
				} else {
					nextPane = "Groups and objects";
				}
			}
		} else if (creator.currentPage == "License code") {
		// --------------------------------------------- Pane - License code---------------------------------------------
			int licenseCodeLength;
			try
			{
				// Blank or non-numeric text parses to 0 and is then treated as missing. For
				// example, "8" passes, while "abc" or "" is rejected.
				licenseCodeLength = Integer.parseInt(creator.licenseLengthField.getText());
			}
			catch(final NumberFormatException ex)
			{
				licenseCodeLength = 0;
			}
			if (licenseCodeLength == 0) {
				// Sorry, field necessary
				JOptionPane.showMessageDialog(creator.frame, "You must enter the length of the Licence Code", "iInstall Reborn - Creator", JOptionPane.ERROR_MESSAGE);
			} else {
				if (creator.licenseProgramField.getText().isEmpty()) {
					// Sorry, field necessary
					JOptionPane.showMessageDialog(creator.frame, "You must enter the command to call", "iInstall Reborn - Creator", JOptionPane.ERROR_MESSAGE);
				} else {
					if (creator.endCmdCheck.isSelected()) {
						nextPane = "Command to run at end of installation";
					} else if (creator.specificUserCheck.isSelected()) {
						nextPane = "Install specific user profile";
					} else if (creator.mustHaveAuthCheck.isSelected()) {
						nextPane = "Install having special authority";
					} else {
						nextPane = "Groups and objects";
					}
				}
			}
		} else if (creator.currentPage == "Command to run at end of installation") {
			// --------------------------------------------- Pane - Command to run at end of installation---------------------------------------------
			if (creator.endCmdField.getText().isEmpty()) {
				// Sorry, field necessary
				JOptionPane.showMessageDialog(creator.frame, "You must enter a command to call", "iInstall Reborn - Creator", JOptionPane.ERROR_MESSAGE);
			} else {
				if (creator.specificUserCheck.isSelected()) {
					nextPane = "Install specific user profile";
				} else if (creator.mustHaveAuthCheck.isSelected()) {
					nextPane = "Install having special authority";
				} else {
					nextPane = "Groups and objects";
				}
			}
		} else if (creator.currentPage == "Install specific user profile") {
			// --------------------------------------------- Pane - Install specific user profile---------------------------------------------
			if (creator.mustHaveAuthCheck.isSelected()) {
				// This pane has no required field, so it always moves on.
				nextPane = "Install having special authority";
			} else {
				nextPane = "Groups and objects";
			}
		} else if (creator.currentPage == "Install having special authority") {
			// --------------------------------------------- Pane - Install having special authority---------------------------------------------
			nextPane = "Groups and objects";
		} else if (creator.currentPage == "Groups and objects") {
		// --------------------------------------------- Pane - Groups and objects ---------------------------------------------

			nextPane = "Save installation package script";
		} else if (creator.currentPage == "Save installation package script") {
		// --------------------------------------------- Pane - Save installation package script -------------------------------------------
			// Script saved?
			if (creator.scriptChanged) {
				// No. Tell user to save
				JOptionPane.showMessageDialog(creator.frame, "You must save the script before continuing", "iInstall Reborn - Creator", JOptionPane.INFORMATION_MESSAGE);
			} else {
				// Script saved. Continue
				nextPane = "Create installation package";
			}
		} else if (creator.currentPage == "Create installation package") {
		// -------------------------------------------- Build package  -------------------------------------------
			// No more buttons!
		} else {
			// An unknown title leaves nextPane as the current pane, so the same pane is shown
			// again after the message.
			creator.logger.info("BtnNext-Clicked: Havent got a clue of where to go from here :-\\");
			// Error - current panel not rekognized
			JOptionPane.showMessageDialog(creator.frame, "Havent got a clue of where to go from here :-\\", "iInstall Reborn - Creator", JOptionPane.INFORMATION_MESSAGE);
		}

		// Move forward
		creator.pushAndShow(nextPane);
		creator.logger.info("BtnNext-Clicked: End");
	}
}
