/*
 * Handles an action event by logging, passing true to iinstcrt.setChangeMark for the stored
 * creator, and logging again.
 */
package dk.jw.iinstall.creator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class WelcomeTextToggleListener implements ActionListener {
	private iinstcrt creator;
	WelcomeTextToggleListener(iinstcrt creator) {
		this.creator = creator;
	}
	public final void actionPerformed(ActionEvent e) {
		creator.logger.info("ChckBxWelcomeText-Clicked: Start");
		iinstcrt.setChangeMark(creator, true);
		creator.logger.info("ChckBxWelcomeText-Clicked: End");
	}
}
