package dk.jw.iinstall.creator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FinishedTextToggleListener implements ActionListener {
	private iinstcrt frame;
	FinishedTextToggleListener(iinstcrt frame) {
		this.frame = frame;
	}
	public final void actionPerformed(ActionEvent e) {
		frame.log.info("ChckBxFinishedText-Clicked: Start");
		iinstcrt.access$1500(frame, true);
		frame.log.info("ChckBxFinishedText-Clicked: End");
	}
}
