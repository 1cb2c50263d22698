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
			iinstcrt.instance = new iinstcrt(args);
			iinstcrt.instance.frame.setVisible(true);
			if (args.length <= 0) return;
			// otherwise disable stuff and auto-build package
			iinstcrt.instance.backButton.setEnabled(false);
			iinstcrt.instance.nextButton.setEnabled(false);
			iinstcrt.instance.closeButton.setEnabled(false);
			iinstcrt.instance.loadButton.setEnabled(false);
			iinstcrt.instance.helpButton.setEnabled(false);
			iinstcrt.instance.showPage("Create installation package");
			iinstcrt.instance.backButton.setEnabled(false);
			iinstcrt.instance.nextButton.setEnabled(false);
			iinstcrt.instance.closeButton.setEnabled(false);
			iinstcrt.instance.helpButton.setEnabled(false);
			EventQueue.invokeLater(new AutoBuildTask(this, args));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
