/*
 * On each action event, calls iinstcrt.setChangeMark with true for the stored creator, bracketed
 * by start and end log entries.
 */
package dk.jw.iinstall.creator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class LicenseCodeToggleListener implements ActionListener {
	private iinstcrt creator;
	LicenseCodeToggleListener(iinstcrt creator) {
		this.creator = creator;
	}
	public final void actionPerformed(ActionEvent e) {
		creator.logger.info("ChckBxLicenseCode-Clicked: Start");
		iinstcrt.setChangeMark(creator, true);
		creator.logger.info("ChckBxLicenseCode-Clicked: End");
	}
}
