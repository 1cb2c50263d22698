package dk.jw.iinstall.creator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

//
// Class for Save-button on control panel
//
final class SaveListener implements ActionListener {

	// Members
	private iinstcrt creator;

	//
	// Constructor
	//
	SaveListener (iinstcrt creator) {
		this.creator = creator;
	}

	//
	// Actionlistener for Save button
	//
	@Override
	public final void actionPerformed(ActionEvent e) {

		creator.logger.info("BtnSave-Clicked: Start");

		// Without a script name there is nothing to save to. The click only logs and shows the
		// user no message.
		if (creator.saveScriptLabel.getText().isEmpty()) {
			// Script is not named
			creator.logger.info("BtnSave-Clicked: Script does not have a name. Bailing out");
		} else {
			creator.saveDist();
			creator.logger.info("BtnSave-Clicked: End");
		}
	}
}
