/*
 * Runs the command-line installation on the event thread and closes the installer when the
 * arguments are rejected.
 */
package dk.jw.iinstall.installer;

import javax.swing.JOptionPane;

final class InstallerStartTask implements Runnable {

    private final String[] arguments;
    private final Iinst installer;

    InstallerStartTask(final InstallerLauncher parent, final Iinst installer, final String[] arguments) {
        this.installer = installer;
        this.arguments = arguments;
    }

    public final void run() {
        try {
            // On a false result the window is closed by clicking Close. The button is enabled
            // first because doClick on a disabled button fires no action.
            if (!installer.checkCommandLine(installer, arguments)) {
                installer.closeButton.setEnabled(true);
                installer.closeButton.doClick();
            }
        }
        catch (final Exception e) {
            // Any exception is logged as severe and shown in a dialog with no parent window.
            installer.logger.severe("An error occurred: " + e.toString());
            JOptionPane.showMessageDialog(null, "An error occurred:\n\n" + e.toString(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
        }
    }
}
