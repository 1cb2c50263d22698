/*
 * Action handler that unticks the creator's specificUserCheck box on each event, and touches it
 * only when it is ticked.
 */
package dk.jw.iinstall.creator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ClearSpecificUserListener implements ActionListener {
	private iinstcrt creator;
	ClearSpecificUserListener(iinstcrt creator) {
		this.creator = creator;
	}
	public final void actionPerformed(ActionEvent e) {
		if (creator.specificUserCheck.isSelected()) creator.specificUserCheck.setSelected(false);
	}
}
