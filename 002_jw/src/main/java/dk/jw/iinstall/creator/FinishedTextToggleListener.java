package dk.jw.iinstall.creator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FinishedTextToggleListener implements ActionListener {
	private iinstcrt frame;
	FinishedTextToggleListener(iinstcrt frame) {
		this.frame = frame;
	}
	public final void actionPerformed(ActionEvent e) {
		frame.logger.info("ChckBxFinishedText-Clicked: Start");
		iinstcrt.setChangeMark(frame, true);
		frame.logger.info("ChckBxFinishedText-Clicked: End");
	}
}
