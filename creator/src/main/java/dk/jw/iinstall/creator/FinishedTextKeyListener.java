package dk.jw.iinstall.creator;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Each keyTyped event flags the owner as having unsaved changes.
 */
final class FinishedTextKeyListener extends KeyAdapter {

	private iinstcrt owner;

	@Override
	public final void keyTyped(KeyEvent e) {
		// Set change mark to true - some data has changed
		iinstcrt.setChangeMark(this.owner, true);
	}

	FinishedTextKeyListener(iinstcrt o) {
		this.owner = o;
	}

}
