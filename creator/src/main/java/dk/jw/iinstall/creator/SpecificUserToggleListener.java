/*
 * Action handler that sets the creator's change mark to true on every action event, whatever its
 * command or source.
 */
package dk.jw.iinstall.creator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SpecificUserToggleListener implements ActionListener {
	private iinstcrt creator;
	SpecificUserToggleListener(iinstcrt creator) {
		this.creator = creator;
	}
	public final void actionPerformed(ActionEvent e) {
		iinstcrt.setChangeMark(creator, true);
	}
}
