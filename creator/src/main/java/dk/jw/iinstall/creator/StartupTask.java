/*
 * Creates the creator window, stores it in the static iinstcrt.window and shows it. With no
 * arguments nothing more happens. Otherwise the navigation buttons are disabled, pushAndShow opens
 * the package-creation page, the buttons are disabled again, and AutoBuildTask is queued.
 */
package dk.jw.iinstall.creator;

import java.awt.EventQueue;

final class StartupTask implements Runnable {
	private final String[] args;

	StartupTask(String[] args) {
		this.args = args;
	}

	public final void run() {
		try {
			// show creator window
			iinstcrt.window = new iinstcrt(args);
			iinstcrt.window.frame.setVisible(true);
			if (args.length <= 0) return;
			// otherwise disable stuff and auto-build package
			iinstcrt.window.backButton.setEnabled(false);
			iinstcrt.window.nextButton.setEnabled(false);
			iinstcrt.window.closeButton.setEnabled(false);
			iinstcrt.window.loadButton.setEnabled(false);
			iinstcrt.window.helpButton.setEnabled(false);
			iinstcrt.window.pushAndShow("Create installation package");
			iinstcrt.window.backButton.setEnabled(false);
			iinstcrt.window.nextButton.setEnabled(false);
			iinstcrt.window.closeButton.setEnabled(false);
			iinstcrt.window.helpButton.setEnabled(false);
			// invokeLater runs the build only after events already on the queue, such as those
			// from showing the window.
			EventQueue.invokeLater(new AutoBuildTask(this, args));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
