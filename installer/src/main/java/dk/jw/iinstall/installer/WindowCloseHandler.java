/*
 * Asks for confirmation before closing once an installation has been started; otherwise it
 * disposes the window and exits with status 0 straight away.
 */
package dk.jw.iinstall.installer;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;

final class WindowCloseHandler extends WindowAdapter {

    private Iinst installer;

    WindowCloseHandler(final Iinst installer) {
        this.installer = installer;
    }

    public final void windowClosing(final WindowEvent event) {
        boolean close = true;

        // Only Yes keeps close true, while No and Cancel keep the window open. Closing the dialog
        // itself returns neither value, so close stays true and the program exits.
        if (installer.started) {
            final int reply = JOptionPane.showConfirmDialog(null, "Do you really want to cancel the installation?", "iInstall Reborn - Installer", JOptionPane.YES_NO_CANCEL_OPTION);

            if (reply == JOptionPane.YES_OPTION) {
                close = true;
            }
            else {
                if (reply == JOptionPane.NO_OPTION) {
                    close = false;
                }
                else if (reply == JOptionPane.CANCEL_OPTION) {
                    close = false;
                }
            }
        }

        if (close) {
            installer.frame.dispose();
            // Exit status 0 is used whether or not an install was running.
            System.exit(0);
        }
    }
}
