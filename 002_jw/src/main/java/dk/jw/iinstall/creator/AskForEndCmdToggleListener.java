package dk.jw.iinstall.creator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AskForEndCmdToggleListener implements ActionListener {
	private iinstcrt frame;
	AskForEndCmdToggleListener(iinstcrt frame) {
		this.frame = frame;
	}
	public final void actionPerformed(ActionEvent e) {
		frame.log.info("ChckBxAskForEndCmd-Clicked: Start");
		iinstcrt.access$1500(frame, true);
		frame.log.info("ChckBxAskForEndCmd-Clicked: End");
	}
}
