/*
 * Finishes the background version check. On DONE, the worker's result becomes the owner's
 * versionStatus, the button's text is chosen by that status, the button is enabled, and the worker
 * reference is cleared.
 */
package dk.jw.update;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.SwingWorker;

final class UpdateCheckListener implements PropertyChangeListener {
	private checkForNewVersion owner;
	private final JButton button;
	UpdateCheckListener(checkForNewVersion owner, JButton button) {
		this.owner = owner;
		this.button = button;
	}
	public final void propertyChange(PropertyChangeEvent event) {
		switch (event.getPropertyName()) {
		case "progress":
			break;
		case "state":
			switch ((SwingWorker.StateValue)event.getNewValue()) {
			case DONE:
			    try {
			    	owner.versionStatus = owner.worker.get();
			    }
			    catch (Exception e) {
			    	// A failed or interrupted get counts as no new version, so the button offers a
			    	// manual check.
			    	owner.versionStatus = 0;
			    }
		    	// Only status 1 means newer; any other value shows the manual-check text.
		    	if (owner.versionStatus == 1) {
		    		// The version check signaled that a new version exists
					button.setText("New version available, click for info");
					button.setEnabled(true);
		    	} else {
		    		// The version check could not find a new version
					button.setText("Check for new version");
					button.setEnabled(true);
		    	}
		    	checkForNewVersion.clearWorker(owner, null);
				break;
			case STARTED:
				break;
			case PENDING:
				break;
			}
		}
	}
}
