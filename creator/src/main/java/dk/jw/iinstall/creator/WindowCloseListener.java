/*
 * Handles closing of the creator's main frame. When owner.scriptChanged is set, it asks
 * yes/no/cancel. Yes keeps the application open and moves to the save page unless that page is
 * already shown. Cancel keeps it open. No, or dismissing the prompt, falls through to exit.
 * Exiting resets the IBM i services if connected, disposes the frame and calls System.exit(0).
 */
package dk.jw.iinstall.creator;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;

/*******************************************************************************
 * Ask to save changes when the window is closed.
 *******************************************************************************/

final class WindowCloseListener extends WindowAdapter {

	private iinstcrt owner;

	@Override
	public final void windowClosing(WindowEvent e) {
		this.owner.logger.info("WindowClosing-Event: Start");
		boolean quit = true;
		if (this.owner.scriptChanged) {
			this.owner.logger.info("WindowClosing-Event: Save changes before closing?");
			// Closing the prompt returns CLOSED_OPTION, which matches no branch, so quit stays true and
			// the application exits.
			int reply = JOptionPane.showConfirmDialog(this.owner.frame, "Save changes before exiting application?", "iInstall Reborn - Creator", JOptionPane.YES_NO_CANCEL_OPTION);
			if (reply == JOptionPane.YES_OPTION) {// YES
				this.owner.logger.info("WindowClosing-Event: User replied YES");

				// Yes does not save anything here. It only keeps the application running and
				// brings up the save page.
				quit = false;
				// The current page is identified by its title string, which must match the name
				// passed to pushAndShow exactly.
				if (!this.owner.currentPage.equals("Save installation package script")) {
					this.owner.pushAndShow("Save installation package script");

				}
			} else if (reply == JOptionPane.NO_OPTION) {// NO
				this.owner.logger.info("WindowClosing-Event: User replied NO");

			} else if (reply == JOptionPane.CANCEL_OPTION) {// Cancel
				this.owner.logger.info("WindowClosing-Event: User replied CANCEL");

				quit = false;
			}
		}

		if (quit) {
			this.owner.logger.info("WindowClosing-Event: Perform close");
			// Disconnect all services before quitting application
			if (this.owner.as400.isConnected()) {
				this.owner.logger.info("WindowClosing-Event: Disconnect from IBM i");
				// resetAllServices disconnects every service the AS400 object holds open before
				// the JVM ends.
				this.owner.as400.resetAllServices();
			}

			this.owner.frame.dispose();
			this.owner.logger.info("WindowClosing-Event: System.exit(0)");
			// System.exit ends the JVM, so nothing after this line runs on the quit path.
			System.exit(0);

		}
		this.owner.logger.info("WindowClosing-Event: Start");
	}

	WindowCloseListener(iinstcrt o) {
		this.owner = o;
	}
}
