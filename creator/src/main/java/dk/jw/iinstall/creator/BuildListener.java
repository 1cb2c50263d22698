package dk.jw.iinstall.creator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

//
// Class for Build-button on Progress pane
//
final class BuildListener implements ActionListener {

	// Members
	iinstcrt creator;

	//
	// Constructor
	//
	BuildListener(iinstcrt creator) {
		this.creator = creator;
	}

	//
	// Actionlistener for Build button
	//
	public final void actionPerformed(ActionEvent e) {
		creator.logger.info("BtnBuild-Clicked: Start");

		// Prepare the build; stop if the user cancelled it
		if (!creator.initBuild()) return;

		String releaseFilter = creator.targetReleaseCombo.getSelectedItem().toString();

		// A fresh worker is created for every build and kept on creator. BuildProgressListener
		// sets it back to null once the worker reports DONE.
		creator.installer = new InstallerCreator(creator.saveScriptLabel.getText(), creator.distObject, releaseFilter, creator.as400, creator.buildLog, creator.appPath, creator.logger, creator.workLib);
		// Attach listener to worker to re-enable buttons when done
		creator.installer.addPropertyChangeListener(new BuildProgressListener(this));
		// Start the worker
		creator.installer.execute();
		creator.logger.info("BtnBuild-Clicked: End");
	}
}
