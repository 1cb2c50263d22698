/*
 * Limits typed keys by workLibField's length: at 10 or more characters each key is consumed,
 * otherwise lowercase letters become uppercase.
 */
package dk.jw.iinstall.creator;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class UpperCaseKeyFilter extends KeyAdapter {
	private iinstcrt creator;
	UpperCaseKeyFilter(iinstcrt creator) {
		this.creator = creator;
	}
	public final void keyTyped(KeyEvent e) {
		char c; if (creator.workLibField.getText().length() >= 10) {e.consume(); return;}
		if (!Character.isLowerCase(c = e.getKeyChar())) return;
		e.setKeyChar(Character.toUpperCase(c));
	}
}
