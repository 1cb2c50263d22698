/*
 * Follows a SwingWorker's state events. STARTED is only logged. DONE clears the creator's
 * installer reference, logs, resets all services on as400, enables the creator's close button and
 * then clicks the owner's close button. Progress and PENDING events do nothing.
 */
package dk.jw.iinstall.creator;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingWorker;

final class BuilderStateListener implements PropertyChangeListener {
	private iinstcrt creator;
	private final iinstcrt owner;
	BuilderStateListener(iinstcrt creator, iinstcrt owner) {
		this.creator = creator;
		this.owner = owner;
	}
	public final void propertyChange(PropertyChangeEvent event) {
		switch (event.getPropertyName()) {
		case "progress":
			break;
		case "state":
			switch ((SwingWorker.StateValue)event.getNewValue()) {
			case PENDING:
				break;
			case STARTED:
				creator.logger.info("CheckCommandLine: Builder thread signaled it is started");
				break;
			case DONE:
				creator.installer = null;
				creator.logger.info("CheckCommandLine: Builder thread signaled it is stopped");
				// uncheck all services
				creator.as400.resetAllServices();
				// set buttons in correct state
				creator.closeButton.setEnabled(true);
				// Enabling comes first because doClick on a disabled button fires no action.
				owner.closeButton.doClick();
				break;
			}
		}
	}
}
