/*
 * Opens a help page in the system browser for whichever wizard card is showing, building the page
 * name from the current card title.
 */
package dk.jw.iinstall.installer;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;

import javax.swing.JOptionPane;

final class HelpButtonListener implements ActionListener {

    private Iinst installer;

    HelpButtonListener(final Iinst installer) {
        this.installer = installer;
    }

    public final void actionPerformed(final ActionEvent event) {
        try {
            // The card title becomes a lower-case hyphenated suffix, e.g. "Host information" gives
            // "host-information".
            final URI uri = new URI("http://help-site.example/help/iinstall-reborn/installer-" + installer.currentCard.replaceAll(" ", "-").toLowerCase());

            // Without desktop support nothing happens and no message is shown; a bad URI or a
            // browser failure is reported in an error dialog instead.
            if (Desktop.isDesktopSupported()) {
                Desktop.getDesktop().browse(uri);
            }
        }
        catch (final Exception e) {
            JOptionPane.showMessageDialog(installer.frame, "An error occurred when opening help:\n\n" + e.getMessage(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
        }
    }
}
