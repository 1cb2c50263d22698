/*
 * Reacts to property changes from the installer's install SwingWorker. Progress events move the
 * step and total bars. The DONE state re-enables the navigation buttons, reads the worker's result
 * count and shows the next wizard card, chosen from the distribution's settings. It reaches the
 * installer through the NextButtonListener it was built with, and clears the installer's task
 * reference once the task has finished.
 */
package dk.jw.iinstall.installer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingWorker;

final class InstallWorkerListener implements PropertyChangeListener {
    private NextButtonListener parent;

    InstallWorkerListener(final NextButtonListener parent) {
        this.parent = parent;
    }

    @Override
    public final void propertyChange(final PropertyChangeEvent event) {
        String nextPane = "Installation failed";
        int count = 0;
        switch (event.getPropertyName()) {
        case "progress":
            // The worker must publish "progress" as an Integer array with the step value at index
            // 0 and the total at index 1; a plain Integer would fail this cast.
            Integer[] progress = (Integer[])event.getNewValue();
            parent.installer.stepProgress.setIndeterminate(false);
            parent.installer.stepProgress.setValue(progress[0]);
            
            parent.installer.totalProgress.setIndeterminate(false);
            parent.installer.totalProgress.setValue(progress[1]);
            break;
        case "state":
            SwingWorker.StateValue stateValue = (SwingWorker.StateValue)event.getNewValue();
            switch (stateValue) {
            case DONE:
                parent.installer.backButton.setEnabled(true);
                parent.installer.closeButton.setEnabled(true);
                parent.installer.nextButton.setEnabled(true);
                
                // A failed, interrupted or cancelled task throws from get(), and that counts as
                // zero installed items.
                try {
                    count = (Integer) parent.installer.installTask.get();
                } catch (Exception ex) {
                    count = 0;
                }
                
                // A count of zero or less keeps "Installation failed". Otherwise the license code
                // card comes first, then finish text, then the plain finish card; for example,
                // count 3 with no license code and finish text on shows "Finish text".
                if (count > 0) {
                    if (parent.installer.dist.isAskForLicenseCode()) {
                        nextPane = "License code";
                    } else {
                        if (parent.installer.dist.isIncludeFinishText()) {
                            nextPane = "Finish text";
                        } else {
                            nextPane = "Finish";
                        }
                    }
                }

                parent.installer.logger.info("Installation done. Count: " + count + ", NextPane: " + nextPane);

                parent.installer.showCard(nextPane);

                parent.installer.installTask = null;
                break;
            case PENDING:
                parent.installer.stepProgress.setIndeterminate(true);
                parent.installer.totalProgress.setIndeterminate(true);
                break;
            case STARTED:
                break;
            }
            break;
        }
    };
}
