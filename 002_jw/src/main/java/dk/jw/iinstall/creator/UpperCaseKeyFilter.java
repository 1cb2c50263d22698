package dk.jw.iinstall.creator;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class UpperCaseKeyFilter extends KeyAdapter {
	private iinstcrt frame;
	UpperCaseKeyFilter(iinstcrt frame) {
		this.frame = frame;
	}
	public final void keyTyped(KeyEvent e) {
		char c; if (frame.workLibField.getText().length() >= 10) {e.consume(); return;}
		if (!Character.isLowerCase(c = e.getKeyChar())) return;
		e.setKeyChar(Character.toUpperCase(c));
	}
}
