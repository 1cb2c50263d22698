/*
 * Action handler that unticks the creator's mustHaveAuthCheck box on every event; an already clear
 * box is left untouched.
 */
package dk.jw.iinstall.creator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ClearMustHaveAuthListener implements ActionListener {
	private iinstcrt creator;
	ClearMustHaveAuthListener(iinstcrt creator) {
		this.creator = creator;
	}
	public final void actionPerformed(ActionEvent e) {
		if (creator.mustHaveAuthCheck.isSelected()) creator.mustHaveAuthCheck.setSelected(false);
	}
}
