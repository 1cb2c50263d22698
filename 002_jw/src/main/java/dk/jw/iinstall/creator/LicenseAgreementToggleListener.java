package dk.jw.iinstall.creator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class LicenseAgreementToggleListener implements ActionListener {
	private iinstcrt frame;
	LicenseAgreementToggleListener(iinstcrt frame) {
		this.frame = frame;
	}
	public final void actionPerformed(ActionEvent e) {
		frame.logger.info("ChckBxLicenseAgreement-Clicked: Start");
		iinstcrt.setChangeMark(frame, true);
		frame.logger.info("ChckBxLicenseAgreement-Clicked: End");
	}
}
