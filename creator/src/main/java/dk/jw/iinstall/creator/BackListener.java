package dk.jw.iinstall.creator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

//
// Class for Back-button on panes
//
final class BackListener implements ActionListener {

	// Members
	private iinstcrt creator;

	//
	// Constructor
	//
	BackListener (iinstcrt creator) {
		this.creator = creator;
	}

	//
	// Actionlistener for Back button
	//
	@Override
	public final void actionPerformed(ActionEvent e) {

		creator.logger.info("BtnBack-Clicked: Start");

		// The first pop removes the pane being left. The second pop gives the pane to return to.
		if (!creator.pageStack.isEmpty()) {
			// History -  Refs of panes we've been on
			String popPane = (String) creator.pageStack.pop();
			if (popPane.equals("Host information")) {
				// Leaving Host Information pane. Disconnect if IBM i is connected
				if (creator.as400.isConnected()) {
					creator.logger.info("BtnBack-Clicked: Disconnection from IBM i: " + creator.as400.getSystemName());
					creator.as400.resetAllServices();
				}
			} else if (popPane.equals("Edit existing installation package")) {
				// Leaving Edit existsting pane. Re-enable edit button
				creator.nextButton.setEnabled(true);
			} else if (popPane.equals("Create installation package")) {
				// Leaving Build panel. Reset edit button
				creator.nextButton.setEnabled(false);
			} else if (popPane.equals("Save installation package script")) {
				// Leaving Save form
				creator.nextButton.setEnabled(true);
			}
			// Pop the previous pane and show it
			String nextPane = (String) creator.pageStack.pop();
			creator.pushAndShow(nextPane);
		}
		creator.logger.info("BtnBack-Clicked: Clicked End");
	}
}
