package dk.jw.iinstall.creator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class WelcomeTextToggleListener implements ActionListener {
	private iinstcrt frame;
	WelcomeTextToggleListener(iinstcrt frame) {
		this.frame = frame;
	}
	public final void actionPerformed(ActionEvent e) {
		frame.logger.info("ChckBxWelcomeText-Clicked: Start");
		iinstcrt.setChangeMark(frame, true);
		frame.logger.info("ChckBxWelcomeText-Clicked: End");
	}
}
