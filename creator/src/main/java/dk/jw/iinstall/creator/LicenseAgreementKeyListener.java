package dk.jw.iinstall.creator;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Any typed character sets the owner's change mark to true.
 */
final class LicenseAgreementKeyListener extends KeyAdapter {

	private iinstcrt owner;

	@Override
	public final void keyTyped(KeyEvent e) {
		// Set change mark to true - some data has changed
		iinstcrt.setChangeMark(this.owner, true);
	}

	LicenseAgreementKeyListener(iinstcrt o) {
		this.owner = o;
	}

}
