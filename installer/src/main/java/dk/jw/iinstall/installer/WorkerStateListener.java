/*
 * Reacts to property changes from the install task. Progress events move the two progress bars,
 * and state events make them indeterminate while the task is pending or, once it is done, read the
 * task's result and choose the next card. A positive result leads to the License code card when
 * the distribution asks for a code; otherwise the installer is closed. A zero or failed result
 * shows Installation failed.
 */
package dk.jw.iinstall.installer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingWorker;

final class WorkerStateListener implements PropertyChangeListener {

    private Iinst installer;
    /**
     * A second installer reference. On completion its Close button is clicked, while every other
     * update goes through installer.
     */
    private final Iinst parent;

    WorkerStateListener(final Iinst installer, final Iinst parent) {
        this.installer = installer;
        this.parent = parent;
    }

    public final void propertyChange(final PropertyChangeEvent event) {
        switch (event.getPropertyName()) {
            case "progress": {
                // The new value is an array of two values: step progress at index 0 and total
                // progress at index 1.
                final Integer[] progress = (Integer[])event.getNewValue();

                installer.stepProgress.setIndeterminate(false);
                installer.stepProgress.setValue(progress[0]);

                installer.totalProgress.setIndeterminate(false);
                installer.totalProgress.setValue(progress[1]);
                break;
            }
            case "state": {
                switch ((SwingWorker.StateValue)event.getNewValue()) {
                    case PENDING: {
                        installer.stepProgress.setIndeterminate(true);
                        installer.totalProgress.setIndeterminate(true);
                        break;
                    }
                    case STARTED: {
                        break;
                    }
                    case DONE: {
                        String nextCard = "";
                        int count;

                        // Close and Next are unlocked again, undoing the lock set when the install
                        // started.
                        installer.closeButton.setEnabled(true);
                        installer.nextButton.setEnabled(true);

                        try {
                            // An interrupted or failed task, or a null result, ends up as a count
                            // of zero through the catch.
                            count = (Integer)installer.installTask.get();
                        }
                        catch (final Exception e) {
                            count = 0;
                        }

                        if (count > 0) {
                            if (installer.dist.isAskForLicenseCode()) {
                                nextCard = "License code";
                            }
                            else {
                                // When no license code is needed the installer closes, and
                                // nextCard stays empty for the showCard call below.
                                parent.closeButton.doClick();
                            }
                        }
                        else {
                            nextCard = "Installation failed";
                        }

                        installer.logger.info("Installation done. Count: " + count + ", NextPane: " + nextCard);

                        installer.showCard(nextCard);
                        // Back is turned off after completion, and the finished task reference is
                        // cleared.
                        installer.backButton.setEnabled(false);
                        installer.installTask = null;
                        break;
                    }
                }
            }
        }
    }
}
