package dk.jw.iinstall.creator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class WelcomeTextToggleListener implements ActionListener {
	private iinstcrt frame;
	WelcomeTextToggleListener(iinstcrt frame) {
		this.frame = frame;
	}
	public final void actionPerformed(ActionEvent e) {
		frame.log.info("ChckBxWelcomeText-Clicked: Start");
		iinstcrt.access$1500(frame, true);
		frame.log.info("ChckBxWelcomeText-Clicked: End");
	}
}
