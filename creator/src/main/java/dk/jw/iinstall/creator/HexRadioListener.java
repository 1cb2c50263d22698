package dk.jw.iinstall.creator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Any action event from the source marks the owner's data as changed.
 */
final class HexRadioListener implements ActionListener {

	private iinstcrt owner;

	@Override
	public final void actionPerformed(ActionEvent e) {
		// Set change mark to true - some data has changed
		iinstcrt.setChangeMark(this.owner, true);
	}

	HexRadioListener(iinstcrt o) {
		this.owner = o;
	}

}
