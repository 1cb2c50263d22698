package dk.jw.iinstall.creator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

//
// Class for SaveAs-button on control panel
//
final class SaveAsListener implements ActionListener {

	// Members
	private iinstcrt creator;

	//
	// Constructor
	//
	SaveAsListener (iinstcrt creator) {
		this.creator = creator;
	}

	//
	// Actionlistener for SaveAs button
	//
	@Override
	public final void actionPerformed(ActionEvent e) {

		creator.logger.info("BtnSaveAs-Clicked: Start");

		// The current script name seeds both the chooser's starting location and the preselected
		// file.
		final JFileChooser fc = new JFileChooser(creator.saveScriptLabel.getText());
		fc.setSelectedFile(new File(creator.saveScriptLabel.getText()));
		FileNameExtensionFilter filter = new FileNameExtensionFilter("iInstall script", "iic");
		fc.addChoosableFileFilter(filter);
		// The filter is added and also made active, so iInstall scripts are shown by default.
		fc.setFileFilter(filter);
		// Show dialog
		int returnVal;

		creator.logger.info("BtnSaveAs-Clicked: Calling SaveDialog");
		returnVal = fc.showSaveDialog(creator.frame);
		creator.logger.info("BtnSaveAs-Clicked: Returned from SaveDialog");

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			// The field takes the chosen path before saveDist runs, and the label then mirrors
			// it.
			creator.saveScriptLabel.setText(iinstcrt.getSelectedFileWithExtension(fc, creator.logger).getAbsolutePath());
			creator.logger.info("BtnSaveAs-Clicked: User selected/entered name: " + creator.saveScriptLabel.getText());
			// True - do save
			// 1) Write script
			// 2) Set screen items
			// 3) Enable save button
			// Update screen script name label
			creator.editScriptLabel.setText(creator.saveScriptLabel.getText());
			// Save script
			creator.saveDist();
			creator.saveButton.setEnabled(true);
		} else {
			// On cancel, Save stays usable only if the field already holds a script name.
			if (creator.saveScriptLabel.getText().isEmpty()) {
				// False
				// - if script already defined
				// 1) Enable save button
				// - if script not defined
				// 1) Disable save button
				// Disable save button
				creator.logger.info("BtnSaveAs-Clicked: User canceled SaveDialog. Script-name previously defined");
				creator.saveButton.setEnabled(false);
			} else {
				// Enable save button
				creator.logger.info("BtnSaveAs-Clicked: User canceled SaveDialog. Script-name not previously defined");
				creator.saveButton.setEnabled(true);
			}
		}
		creator.logger.info("BtnSaveAs-Clicked: End");
	}
}
