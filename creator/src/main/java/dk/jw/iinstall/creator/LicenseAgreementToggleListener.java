/*
 * Responds to an action event by passing true to iinstcrt.setChangeMark for the stored creator,
 * with a log entry before and after the call.
 */
package dk.jw.iinstall.creator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class LicenseAgreementToggleListener implements ActionListener {
	private iinstcrt creator;
	LicenseAgreementToggleListener(iinstcrt creator) {
		this.creator = creator;
	}
	public final void actionPerformed(ActionEvent e) {
		creator.logger.info("ChckBxLicenseAgreement-Clicked: Start");
		iinstcrt.setChangeMark(creator, true);
		creator.logger.info("ChckBxLicenseAgreement-Clicked: End");
	}
}
