/*
 * Opens the installer's help page in the system's default browser when the bound component is
 * clicked, and reports any failure in an error dialog shown over the installer window.
 */
package dk.jw.iinstall.installer;

import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;

import javax.swing.JOptionPane;

final class HelpLinkListener extends MouseAdapter {
    private Iinst installer;

    HelpLinkListener(final Iinst installer) {
        this.installer = installer;
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseAdapter#mouseClicked(java.awt.event.MouseEvent)
     */
    @Override
    public final void mouseClicked(final MouseEvent arg0) {
        try {
            URI helpUri = new URI("http://help.example/tools/iinstall-reborn");
            // Where Desktop is not supported, the click does nothing and no message appears.
            if (Desktop.isDesktopSupported()) {
                Desktop.getDesktop().browse(helpUri);
            }
        } catch (Exception ex) {
            // This one handler covers bad URI syntax, browser launch I/O errors and an unsupported
            // browse action, showing the exception text.
            JOptionPane.showMessageDialog(installer.frame, 
                    "An error occurred when opening help:\n\n" + ex.getMessage(), 
                    "iInstall Reborn - Installer", 
                    JOptionPane.ERROR_MESSAGE);
        }
    }

}
