/*
 * Handles an action event by logging a start entry, passing true to iinstcrt.setChangeMark for the
 * stored creator, then logging an end entry.
 */
package dk.jw.iinstall.creator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AskForEndCmdToggleListener implements ActionListener {
	private iinstcrt creator;
	AskForEndCmdToggleListener(iinstcrt creator) {
		this.creator = creator;
	}
	public final void actionPerformed(ActionEvent e) {
		creator.logger.info("ChckBxAskForEndCmd-Clicked: Start");
		iinstcrt.setChangeMark(creator, true);
		creator.logger.info("ChckBxAskForEndCmd-Clicked: End");
	}
}
