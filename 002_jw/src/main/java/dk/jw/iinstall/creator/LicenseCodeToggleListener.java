package dk.jw.iinstall.creator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class LicenseCodeToggleListener implements ActionListener {
	private iinstcrt frame;
	LicenseCodeToggleListener(iinstcrt frame) {
		this.frame = frame;
	}
	public final void actionPerformed(ActionEvent e) {
		frame.log.info("ChckBxLicenseCode-Clicked: Start");
		iinstcrt.access$1500(frame, true);
		frame.log.info("ChckBxLicenseCode-Clicked: End");
	}
}
