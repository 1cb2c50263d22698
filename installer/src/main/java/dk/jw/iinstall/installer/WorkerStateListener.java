package dk.jw.iinstall.installer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingWorker;

/**
 * Moves the progress bars as the install task reports and picks the next page when it finishes.
 */
final class WorkerStateListener implements PropertyChangeListener {

    private Iinst installer;
    private final Iinst parent;

    WorkerStateListener(final Iinst installer, final Iinst parent) {
        this.installer = installer;
        this.parent = parent;
    }

    public final void propertyChange(final PropertyChangeEvent event) {
        switch (event.getPropertyName()) {
            case "progress": {
                // Expects an Integer array: step progress first, total progress second.
                final Integer[] progress = (Integer[])event.getNewValue();

                installer.stepProgress.setIndeterminate(false);
                installer.stepProgress.setValue(progress[0]);

                installer.totalProgress.setIndeterminate(false);
                installer.totalProgress.setValue(progress[1]);
                break;
            }
            case "state": {
                // The ordinal table turns the state into 1 for PENDING, 2 for STARTED and 3 for
                // DONE. A state missing from the table maps to 0 and matches no case.
                switch (getStateOrdinals()[((SwingWorker.StateValue)event.getNewValue()).ordinal()]) {
                    case 1: {
                        installer.stepProgress.setIndeterminate(true);
                        installer.totalProgress.setIndeterminate(true);
                        break;
                    }
                    case 2: {
                        break;
                    }
                    case 3: {
                        String nextCard = "";
                        int count;

                        installer.closeButton.setEnabled(true);
                        installer.nextButton.setEnabled(true);

                        try {
                            // A failed or cancelled task counts as 0, which leads to the failure
                            // page.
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
                                // With no license step the installer closes here. nextCard stays
                                // "" and is still passed to showCard.
                                parent.closeButton.doClick();
                            }
                        }
                        else {
                            nextCard = "Installation failed";
                        }

                        installer.logger.info("Installation done. Count: " + count + ", NextPane: " + nextCard);

                        installer.showCard(nextCard);
                        installer.backButton.setEnabled(false);
                        // Dropped once its result has been read.
                        installer.installTask = null;
                        break;
                    }
                }
            }
        }
    }

    private static int[] stateOrdinals;

    // Maps worker states to the indices used by the state switch
    private static int[] getStateOrdinals() {
        if (stateOrdinals != null) {
            return stateOrdinals;
        }

        int[] stateOrdinals = new int[SwingWorker.StateValue.values().length];

        try {
            stateOrdinals[SwingWorker.StateValue.DONE.ordinal()] = 3;
        }
        catch (final NoSuchFieldError ignored) {
            // Empty
        }

        try {
            stateOrdinals[SwingWorker.StateValue.PENDING.ordinal()] = 1;
        }
        catch (final NoSuchFieldError ignored) {
            // Empty
        }

        try {
            stateOrdinals[SwingWorker.StateValue.STARTED.ordinal()] = 2;
        }
        catch (final NoSuchFieldError ignored) {
            // Empty
        }

        WorkerStateListener.stateOrdinals = stateOrdinals;

        return stateOrdinals;
    }
}
