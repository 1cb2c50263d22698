/*
 * Ends the whole installer when Close fires: it logs the reason if a logger is set, releases the
 * main window, then stops the JVM with status 0.
 */
package dk.jw.iinstall.installer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseButtonListener implements ActionListener {
    private Iinst installer;

    CloseButtonListener(final Iinst installer) {
        this.installer = installer;
    }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public final void actionPerformed(final ActionEvent event) {
        // Logging is skipped when the installer has no logger, so closing still works without one.
        if (installer.logger != null) {
            installer.logger.info("Close installer (Close button pressed).");
        }
        
        installer.frame.dispose();
        System.exit(0);
    }
}
