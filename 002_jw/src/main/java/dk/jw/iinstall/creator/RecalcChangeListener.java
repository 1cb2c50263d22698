package dk.jw.iinstall.creator;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class RecalcChangeListener implements ChangeListener {
	private iinstcrt frame;
	RecalcChangeListener(iinstcrt frame) {
		this.frame = frame;
	}
	public final void stateChanged(ChangeEvent e) {
		iinstcrt.setChangeMark(frame, true);
	}
}
