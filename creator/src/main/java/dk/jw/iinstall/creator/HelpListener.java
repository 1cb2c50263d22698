/*
 * Opens the help page for the pane currently shown in the system browser. A failure to build the
 * URI or to open the browser is logged and reported in an error dialog.
 */
package dk.jw.iinstall.creator;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;

import javax.swing.JOptionPane;

//
// Class for Help-button on panes
//
final class HelpListener implements ActionListener {

	// Members
	private iinstcrt creator;

	//
	// Constructor
	//
	HelpListener (iinstcrt creator) {
		this.creator = creator;
	}

	//
	// Actionlistener for Help button
	//
	public final void actionPerformed(ActionEvent e) {

		creator.logger.info("BtnHelp-Clicked: Start");

		try {
			// The current page title becomes the page suffix, with spaces turned into hyphens and
			// then lowercased, so "Host information" gives "creator-host-information".
			final URI uri = new URI("https://docs.example/help/iinstall-reborn/creator-" + creator.currentPage.replaceAll(" ", "-").toLowerCase());
			// Without desktop support, nothing opens and no message is shown.
			if (Desktop.isDesktopSupported()) {
				creator.logger.info("BtnHelp-Clicked: Opening URI: " + uri.toString());
				Desktop.getDesktop().browse(uri);
			}

		} catch (Exception ex) {
			creator.logger.info("BtnHelp-Clicked: An error occurred when opening help: " + ex.getMessage());
			// An error occurred!
			JOptionPane.showMessageDialog(creator.frame, "An error occurred when opening help:\n\n" + ex.getMessage(), "iInstall Reborn - Creator", JOptionPane.ERROR_MESSAGE);
		}

		creator.logger.info("BtnHelp-Clicked: Clicked End");
	}
}
