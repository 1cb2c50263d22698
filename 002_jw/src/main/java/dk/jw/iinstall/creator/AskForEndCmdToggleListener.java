package dk.jw.iinstall.creator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AskForEndCmdToggleListener implements ActionListener {
	private iinstcrt frame;
	AskForEndCmdToggleListener(iinstcrt frame) {
		this.frame = frame;
	}
	public final void actionPerformed(ActionEvent e) {
		frame.logger.info("ChckBxAskForEndCmd-Clicked: Start");
		iinstcrt.setChangeMark(frame, true);
		frame.logger.info("ChckBxAskForEndCmd-Clicked: End");
	}
}
