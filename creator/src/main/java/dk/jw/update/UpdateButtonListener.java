package dk.jw.update;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import dk.jw.update.checkForNewVersion.InfoType;
import dk.jw.update.checkForNewVersion.newVersionInfo;

final class UpdateButtonListener implements ActionListener {
	private checkForNewVersion owner;
	private final String versionUrl;
	private final InfoType infoType;
	private final String currentVersion;
	private final String iconPath; 
	private final Component parent;
	private final String dialogTitle;
	UpdateButtonListener(checkForNewVersion owner, String versionUrl, InfoType infoType, String currentVersion, String iconPath, Component parent, String dialogTitle) {
		this.owner = owner;
		this.versionUrl = versionUrl;
		this.infoType = infoType;
		this.currentVersion = currentVersion;
		this.iconPath = iconPath;
		this.parent = parent;
		this.dialogTitle = dialogTitle;
	}
	public final void actionPerformed(ActionEvent e) {
		// if the info hasnt yet been retrieved then do now
		if (owner.versionStatus == 0) {
			try {
				checkForNewVersion.loadInfo(owner, versionUrl, infoType);
				int x = checkForNewVersion.getVersion(owner).compareToIgnoreCase(currentVersion);
				// check what version is the biggest
				if (x > 0) {
					// new version available, display the form
					newVersionInfo f = owner.new newVersionInfo(checkForNewVersion.getInformation(owner), iconPath, parent);
					f.setVisible(true);
				} else {
					// already running the most recent version, inform the user
					JOptionPane.showMessageDialog(parent, "You are using the current version of the software.", dialogTitle, JOptionPane.INFORMATION_MESSAGE);
				}
			} catch (Exception ex) {
				// an error occured trying to get URL
				JOptionPane.showMessageDialog(parent, "An error occurred while trying to get update info from the server:" + "\n" + "\n" + ex.toString(), dialogTitle, JOptionPane.ERROR_MESSAGE);
			}
		} else {
			// The version info has already been retrieved so we simply display the form
			try {
				newVersionInfo f = owner.new newVersionInfo(checkForNewVersion.getInformation(owner), iconPath, parent);
				f.setVisible(true);
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(parent, "An error occurred while trying to get update info from the server:" + "\n" + "\n" + ex.toString(), dialogTitle, JOptionPane.ERROR_MESSAGE);
			}
		}
	}
}
