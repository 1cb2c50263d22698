/*
 * On an action event, logs a start entry, calls iinstcrt.setChangeMark with true for the stored
 * creator, and logs an end entry.
 */
package dk.jw.iinstall.creator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FinishedTextToggleListener implements ActionListener {
	private iinstcrt creator;
	FinishedTextToggleListener(iinstcrt creator) {
		this.creator = creator;
	}
	public final void actionPerformed(ActionEvent e) {
		creator.logger.info("ChckBxFinishedText-Clicked: Start");
		iinstcrt.setChangeMark(creator, true);
		creator.logger.info("ChckBxFinishedText-Clicked: End");
	}
}
