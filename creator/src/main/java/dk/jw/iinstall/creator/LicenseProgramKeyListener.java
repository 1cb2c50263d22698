package dk.jw.iinstall.creator;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Every typed key flags the owner as changed, without filtering.
 */
final class LicenseProgramKeyListener extends KeyAdapter {

	private iinstcrt owner;

	@Override
	public final void keyTyped(KeyEvent e) {
		// Set change mark to true - some data has changed
		iinstcrt.setChangeMark(this.owner, true);
	}

	LicenseProgramKeyListener(iinstcrt o) {
		this.owner = o;
	}

}
