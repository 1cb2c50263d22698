package dk.jw.iinstall.creator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Each action event sets the owner's change mark to true, unconditionally.
 */
final class AlphanumericRadioListener implements ActionListener {

	private iinstcrt owner;

	@Override
	public final void actionPerformed(ActionEvent e) {
		// Set change mark to true - some data has changed
		iinstcrt.setChangeMark(this.owner, true);
	}

	AlphanumericRadioListener(iinstcrt o) {
		this.owner = o;
	}

}
