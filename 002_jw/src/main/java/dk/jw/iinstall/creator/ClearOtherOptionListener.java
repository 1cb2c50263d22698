package dk.jw.iinstall.creator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ClearOtherOptionListener implements ActionListener {
	private iinstcrt frame;
	ClearOtherOptionListener(iinstcrt frame) {
		this.frame = frame;
	}
	public final void actionPerformed(ActionEvent e) {
		if (frame.specificUserCheck.isSelected()) frame.specificUserCheck.setSelected(false);
	}
}
