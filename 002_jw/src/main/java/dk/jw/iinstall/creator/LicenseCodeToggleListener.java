package dk.jw.iinstall.creator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class LicenseCodeToggleListener implements ActionListener {
	private iinstcrt frame;
	LicenseCodeToggleListener(iinstcrt frame) {
		this.frame = frame;
	}
	public final void actionPerformed(ActionEvent e) {
		frame.logger.info("ChckBxLicenseCode-Clicked: Start");
		iinstcrt.setChangeMark(frame, true);
		frame.logger.info("ChckBxLicenseCode-Clicked: End");
	}
}
