package dk.jw.iinstall.creator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ClearOptionListener implements ActionListener {
	private iinstcrt frame;
	ClearOptionListener(iinstcrt frame) {
		this.frame = frame;
	}
	public final void actionPerformed(ActionEvent e) {
		if (frame.mustHaveAuthCheck.isSelected()) frame.mustHaveAuthCheck.setSelected(false);
	}
}
