/*
 * Runs the command-line build for the window that StartupTask stored in iinstcrt.window, then
 * enables and clicks its close button; any exception is logged as severe and shown in an error
 * dialog.
 */
package dk.jw.iinstall.creator;

import javax.swing.JOptionPane;

final class AutoBuildTask implements Runnable {
	private final String[] args;
	AutoBuildTask(StartupTask owner, String[] args) {
		this.args = args;
	}
	public final void run() {
		// try to build package
		try {
			// A true result returns early, so the close button stays disabled as StartupTask left
			// it.
			if (iinstcrt.window.checkCommandLine(iinstcrt.window, args)) return;
			// enable the close button and click it
			iinstcrt.window.closeButton.setEnabled(true);
			iinstcrt.window.closeButton.doClick();
		} catch (Exception e) {
			// something failed
			iinstcrt.window.logger.severe("An error occurred: " + e.toString());
			JOptionPane.showMessageDialog(null, "An error occurred:" + "\n" + "\n" + e.toString(), "iInstall Reborn - Creator", JOptionPane.ERROR_MESSAGE);
		}
	}
}
