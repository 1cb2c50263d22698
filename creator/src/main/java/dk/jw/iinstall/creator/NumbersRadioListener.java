package dk.jw.iinstall.creator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Sets the owner's change mark on each action, regardless of the command.
 */
final class NumbersRadioListener implements ActionListener {

	private iinstcrt owner;

	@Override
	public final void actionPerformed(ActionEvent e) {
		// Set change mark to true - some data has changed
		iinstcrt.setChangeMark(this.owner, true);
	}

	NumbersRadioListener(iinstcrt o) {
		this.owner = o;
	}

}
