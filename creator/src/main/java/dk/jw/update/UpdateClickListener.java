/*
 * Calls the dialog's exitAndUpdate when its Update button fires; that method starts the updater,
 * then exits the JVM.
 */
package dk.jw.update;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import dk.jw.update.checkForNewVersion.newVersionInfo;

final class UpdateClickListener implements ActionListener {
	private newVersionInfo dialog;
	UpdateClickListener(newVersionInfo dialog) {
		this.dialog = dialog;
	}
	public final void actionPerformed(ActionEvent e) {
		dialog.exitAndUpdate();
	}
}
