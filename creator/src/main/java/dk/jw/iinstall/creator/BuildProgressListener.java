/*
 * Reacts to property changes from the build worker that BuildListener starts, reaching the
 * creator's controls through that listener. When the worker's state becomes DONE, it enables the
 * back, next, close and help buttons and the target release combo again, and clears the creator's
 * installer reference. STARTED is only logged; progress and all other properties are ignored.
 */
package dk.jw.iinstall.creator;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingWorker;

//
// Propertychange-listener for Builder
//
final class BuildProgressListener implements PropertyChangeListener {

	// Members
	private BuildListener listener;

	//
	// Constructor
	//
	BuildProgressListener (BuildListener listener) {
		this.listener = listener;
	}

	//
	// Propertychange-listener for Builder
	//
	public final void propertyChange(PropertyChangeEvent evt) {
		// Determine what is reported
		switch (evt.getPropertyName()) {
		case "state":
			// Worker state has changed
			SwingWorker.StateValue state = (SwingWorker.StateValue) evt.getNewValue();
			switch (state) {
			case STARTED:
				listener.creator.logger.info("BtnBuild-Clicked: Builder thread signaled it is started");
				break;
			// DONE is reached once the worker's background work has ended, whether it returned or
			// threw, so the controls come back either way.
			case DONE:
				// Enable buttons
				listener.creator.backButton.setEnabled(true);
				listener.creator.nextButton.setEnabled(true);
				listener.creator.closeButton.setEnabled(true);
				listener.creator.helpButton.setEnabled(true);
				listener.creator.targetReleaseCombo.setEnabled(true);
				// Clear worker
				listener.creator.installer = null;
				listener.creator.logger.info("BtnBuild-Clicked: Builder thread signaled it is stopped");
				break;
			default:
				break;
			}
			break;
		case "progress":
			break;
		default:
			break;
		}
	}
}
