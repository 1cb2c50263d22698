package dk.jw.iinstall.creator;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingWorker;

final class BuilderStateListener implements PropertyChangeListener {
	private iinstcrt frame;
	private final iinstcrt owner;
	BuilderStateListener(iinstcrt frame, iinstcrt owner) {
		this.frame = frame;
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
				frame.logger.info("CheckCommandLine: Builder thread signaled it is started");
				break;
			case DONE:
				frame.installer = null;
				frame.logger.info("CheckCommandLine: Builder thread signaled it is stopped");
				// uncheck all services
				frame.as400.resetAllServices();
				// set buttons in correct state
				frame.closeButton.setEnabled(true);
				owner.closeButton.doClick();
				break;
			}
		}
	}
}
