package dk.jw.iinstall.creator;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Lets only digits, backspace and delete into licenseLengthField, and marks accepted keys as a change.
 */
final class DigitOnlyKeyListener extends KeyAdapter {

	private iinstcrt owner;

	@Override
	public final void keyTyped(KeyEvent e) {
		char c = e.getKeyChar();
		// When not a digit and not backspace or delete then cancel input
		if (!Character.isDigit(c) && !(c == KeyEvent.VK_BACK_SPACE) && !(c == KeyEvent.VK_DELETE)) {
			e.consume(); // ignore event
		} else {
			// Prevent more than 3 digits in field
			if (Character.isDigit(c) && owner.licenseLengthField.getText().length() >= 3) {
				e.consume(); // ignore event
			} else {
				// Set change mark to true - some data has changed
				iinstcrt.setChangeMark(this.owner, true);
			}
		}
	}

	DigitOnlyKeyListener(iinstcrt o) {
		this.owner = o;
	}

}
