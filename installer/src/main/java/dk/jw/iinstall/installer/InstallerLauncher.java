/*
 * Builds the installer window. When command-line arguments are present, it jumps straight to the
 * Progress card with navigation locked and queues the unattended run.
 */
package dk.jw.iinstall.installer;

import java.awt.EventQueue;

final class InstallerLauncher implements Runnable {

    private final String[] arguments;

    InstallerLauncher(final String[] arguments) {
        this.arguments = arguments;
    }

    public final void run() {
        try {
            final Iinst iinst = new Iinst(arguments);
            
            // A failed load ends the process with exit status 9 before the window is shown.
            if (Iinst.loadFailed) {
                iinst.frame.dispose();
                System.exit(9);
            }
            else {
                iinst.frame.setVisible(true);
            }

            // Kommandolinje
            if (arguments.length > 0) {
                iinst.nextButton.setEnabled(false);
                iinst.backButton.setEnabled(false);
                iinst.closeButton.setEnabled(false);
                iinst.showCard("Progress");
                // The buttons are disabled again after showCard, so they end up disabled whatever
                // that call set.
                iinst.nextButton.setEnabled(false);
                iinst.backButton.setEnabled(false);
                iinst.closeButton.setEnabled(false);

                // The start task is queued on the event thread, so it runs after this method
                // returns and the Progress card is already in place.
                EventQueue.invokeLater(new InstallerStartTask(this, iinst, arguments));
            }
        }
        catch (final Exception e) {
            e.printStackTrace();
        }
    }
}
