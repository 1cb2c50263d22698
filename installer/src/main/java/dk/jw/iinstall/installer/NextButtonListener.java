/*
 * Drives the forward path through the installer wizard. From the current card name it validates
 * that card's fields, picks the next card from the distribution settings and the radio and check
 * boxes, and always ends by showing that card. When a check or a connection fails, nextCard keeps
 * the current card, so the same card is shown again. The Host information step also sets up
 * logging and tests the FTP login. The Start installation step launches the background install
 * task, and the License code step runs the license command on the host.
 */
package dk.jw.iinstall.installer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

import dk.jw.tools.FtpSession;

final class NextButtonListener implements ActionListener {

    Iinst installer;

    /**
     * The launch arguments. An empty array marks an interactive run and decides what happens after
     * the license code is installed.
     */
    private final String[] arguments;

    NextButtonListener(final Iinst installer, final String[] arguments) {
        this.installer = installer;
        this.arguments = arguments;
    }

    public final void actionPerformed(final ActionEvent event) {
        String nextCard = installer.currentCard;

        // From Welcome, the welcome-text and license cards are visited only when the distribution
        // includes them.
        if (installer.currentCard == "Welcome") {
            if (installer.dist.isIncludeWelcomeText()) {
                nextCard = "Welcome text";
            }
            else if (installer.dist.isIncludeLicenseAgreementText()) {
                nextCard = "License agreement";
                // Next stays disabled on the license card until ticking the acceptance checkbox
                // enables it.
                installer.nextButton.setEnabled(false);
            }
            else {
                nextCard = "Installation type";
            }

        }
        else if (installer.currentCard == "Welcome text") {
            if (installer.dist.isIncludeLicenseAgreementText()) {
                nextCard = "License agreement";
                installer.nextButton.setEnabled(false);
            }
            else {
                nextCard = "Installation type";
            }

        }
        else if (installer.currentCard == "License agreement") {
            nextCard = "Installation type";

        }
        else if (installer.currentCard == "Installation type") {
            // A special installation goes through group selection first; a standard one goes
            // straight to the host details.
            if (installer.specialRadio.isSelected()) {
                nextCard = "Special installtion";
            }
            else {
                nextCard = "Host information";

                // An empty work library defaults to QGPL, and a value the user already typed is
                // kept.
                if (installer.workLibField.getText().isEmpty()) {
                    installer.workLibField.setText("QGPL");
                }

                installer.hostField.grabFocus();
            }

        }
        else if (installer.currentCard == "Special installtion") {
            // At least one ticked group checkbox is required; the loop checks every entry in the
            // list model.
            boolean mustInstall = false;

            final DefaultListModel listModel = (DefaultListModel)installer.groupList.getModel();

            for (int i = 0; i < listModel.getSize(); i++) {
                final JCheckBox checkBox = (JCheckBox)listModel.getElementAt(i);

                if (checkBox.isSelected()) {
                    mustInstall = true;
                }
            }

            if (!mustInstall) {
                JOptionPane.showMessageDialog(installer.frame, "At least one selection must be made in order to install.", "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
            }
            else {
                nextCard = "Host information";

                if (installer.workLibField.getText().isEmpty()) {
                    installer.workLibField.setText("QGPL");
                }

                installer.hostField.grabFocus();
            }

        }
        else if (installer.currentCard == "Host information") {
            // The checks run in order and only the first failure is reported. Blanks are trimmed
            // from the work library before the empty and QTEMP tests, and QTEMP is matched in any
            // letter case.
            if (installer.hostField.getText().isEmpty()) {
                JOptionPane.showMessageDialog(installer.frame, "You must enter a host name or IP address", "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
            }
            else if (installer.userField.getText().isEmpty()) {
                JOptionPane.showMessageDialog(installer.frame, "You must enter a user name", "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
            }
            else if (new String(installer.passwordField.getPassword()).isEmpty()) {
                JOptionPane.showMessageDialog(installer.frame, "You must enter a password", "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
            }
            else if (installer.workLibField.getText().trim().length() == 0) {
                JOptionPane.showMessageDialog(installer.frame, "You must enter a work library, e.g. QGPL", "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
            }
            else if (installer.workLibField.getText().trim().toUpperCase().equals("QTEMP")) {
                JOptionPane.showMessageDialog(installer.frame, "The work library cannot be QTEMP", "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
            }
            else {
                // The trimmed value is the one later handed to the install task.
                installer.workLib = installer.workLibField.getText().trim();
                // Logger.getLogger returns the same named logger on every press, so handlers added
                // earlier stay attached to it. Parent handlers are turned off so records are not
                // also passed to the root logger's handlers.
                installer.logger = Logger.getLogger("iInstall");
                installer.logger.setUseParentHandlers(false);

                installer.logEnabled = installer.logCheck.isSelected();

                // A handler opened by an earlier press of Next is closed before a new one is made.
                if (installer.fileHandler != null) {
                    installer.logger.removeHandler(installer.fileHandler);
                    installer.fileHandler.close();
                }

                if (installer.logEnabled) {
                    try {
                        // The file handler writes to the installer's log path. If opening it
                        // fails, the error is only printed and the run goes on with no file
                        // handler on the logger.
                        installer.fileHandler = new FileHandler(installer.logPath);
                        installer.logger.addHandler(installer.fileHandler);
                        installer.fileHandler.setFormatter(new FileLogFormatter(this));
                    }
                    catch (final SecurityException e) {
                        e.printStackTrace();
                    }
                    catch (final IOException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    installer.fileHandler = null;
                }

                installer.logger.info("Log created.");

                installer.logger.info("iInstall Reborn - InstallerV1.50");

                // The FTP session is opened only to prove that the host and login work, and it is
                // closed at once. If the connection fails, nextCard is still the current card, so
                // the host form stays on screen.
                installer.connector = new FtpSession(installer.logger, "iInstall Reborn - Installer");

                if (installer.connector.connect(installer.tlsCheck.isSelected(), installer.passiveCheck.isSelected(), installer.hostField.getText(), installer.userField.getText(), new String(installer.passwordField.getPassword()))) {
                    installer.connector.disconnect();

                    // With restore to ASP ticked, the user sets the restore parameters before
                    // starting.
                    nextCard = installer.restoreAspCheck.isSelected() ? "Restore parameters" : "Start installation";
                }

                // The test session is not kept; the later steps open their own sessions.
                installer.connector = null;
            }

        }
        else if (installer.currentCard == "Restore parameters") {
            nextCard = "Start installation";

        }
        else if (installer.currentCard == "Start installation") {
            // The progress bars and status text are reset so a repeated run starts from zero, and
            // Next and Close are locked while the task runs.
            installer.stepProgress.setValue(0);
            installer.totalProgress.setValue(0);
            installer.statusLabel.setText("");
            nextCard = "Progress";
            installer.nextButton.setEnabled(false);
            installer.closeButton.setEnabled(false);

            String restoreAspCode = "";

            // restoreAspCode stays empty unless restore to ASP is ticked; in that case it is the
            // combo's selected item as text.
            if (installer.restoreAspCheck.isSelected()) {
                restoreAspCode = installer.aspCombo.getSelectedItem().toString();
            }

            // The field texts are read once here and passed as strings, together with the shared
            // progress bars, status label, logger and group list.
            installer.installTask = new InstallTask(installer.dist, installer.standardRadio.isSelected(), installer.passiveCheck.isSelected(), installer.tlsCheck.isSelected(), restoreAspCode, installer.groupList, installer.hostField.getText(), installer.userField.getText(), new String(installer.passwordField.getPassword()), installer.stepProgress, installer.totalProgress, installer.statusLabel, installer.logger, installer.workLib);
            installer.installTask.addPropertyChangeListener(new InstallWorkerListener(this));
            installer.logger.info("Run install");
            // Once started is set, the window close handler asks for confirmation before exiting.
            installer.started = true;
            installer.installTask.execute();

        }
        else if (installer.currentCard == "License code") {
            if (installer.licenseField.getText().isEmpty()) {
                JOptionPane.showMessageDialog(installer.frame, "You must enter a License Code", "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
            }
            else {
                // Placeholders in the distribution's license program are matched literally and in
                // any case, and quoteReplacement keeps any $ or backslash in the values literal.
                // Both %liclib% and %instlib% take the status label text, and %liccode% takes the
                // typed code. So CALL %INSTLIB%/LIC PARM('%liccode%') with label MYLIB and code
                // AB12 becomes CALL MYLIB/LIC PARM('AB12'). The flags are distinct bits, so adding
                // them gives the same value as OR-ing them.
                String command = Pattern.compile("%liclib%", Pattern.LITERAL + Pattern.CASE_INSENSITIVE + Pattern.UNICODE_CASE).matcher(installer.dist.getLicenseCodeProgram()).replaceAll(Matcher.quoteReplacement(installer.statusLabel.getText()));
                command = Pattern.compile("%instlib%", Pattern.LITERAL + Pattern.CASE_INSENSITIVE + Pattern.UNICODE_CASE).matcher(command).replaceAll(Matcher.quoteReplacement(installer.statusLabel.getText()));
                command = Pattern.compile("%liccode%", Pattern.LITERAL + Pattern.CASE_INSENSITIVE + Pattern.UNICODE_CASE).matcher(command).replaceAll(Matcher.quoteReplacement(installer.licenseField.getText()));

                installer.connector = new FtpSession(installer.logger, "iInstall Reborn - Installer");

                // If the connection fails, nextCard stays at License code and the user can press
                // Next again.
                if (installer.connector.connect(installer.tlsCheck.isSelected(), installer.passiveCheck.isSelected(), installer.hostField.getText(), installer.userField.getText(), new String(installer.passwordField.getPassword()))) {
                    if (!installer.connector.executeCommand(command)) {
                        JOptionPane.showMessageDialog(installer.frame, "An error occurred during execution of command to install Licence Code:\n\n" + installer.connector.getLastResultString(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                        nextCard = "Installation failed";
                    }
                    else if (arguments.length == 0) {
                        // An interactive run moves on to the finish cards; with command-line
                        // arguments the installer closes itself through the Close button.
                        nextCard = installer.dist.isIncludeFinishText() ? "Finish text" : "Finish";
                    }
                    else {
                        installer.closeButton.doClick();
                    }

                    // The session is disconnected after the command, whatever its result.
                    installer.connector.disconnect();
                }
            }
        }
        else if (installer.currentCard == "Finish text") {
            nextCard = "Finish";
        }

        // Every path ends here, including failed checks, which show the current card again.
        installer.showCard(nextCard);
    }
}
