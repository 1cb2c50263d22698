/*
 * Disposes the newVersionInfo dialog when its Cancel button is clicked, closing it without
 * starting an update.
 */
package dk.jw.update;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import dk.jw.update.checkForNewVersion.newVersionInfo;

final class CancelListener implements ActionListener {
	private newVersionInfo dialog;
	CancelListener(newVersionInfo dialog) {
		this.dialog = dialog;
	}
	public final void actionPerformed(ActionEvent e) {
		dialog.dispose();
	}
}
