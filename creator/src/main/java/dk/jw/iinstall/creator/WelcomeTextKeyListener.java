package dk.jw.iinstall.creator;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Marks the owner's data as changed on every typed key, whatever the key.
 */
final class WelcomeTextKeyListener extends KeyAdapter {

	private iinstcrt owner;

	@Override
	public final void keyTyped(KeyEvent e) {
		// Set change mark to true - some data has changed
		iinstcrt.setChangeMark(this.owner, true);
	}

	WelcomeTextKeyListener(iinstcrt o) {
		this.owner = o;
	}

}
