/*
 * Change handler that sets the creator's change mark to true on every state change of its source,
 * with no filtering.
 */
package dk.jw.iinstall.creator;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class MustHaveAuthChangeListener implements ChangeListener {
	private iinstcrt creator;
	MustHaveAuthChangeListener(iinstcrt creator) {
		this.creator = creator;
	}
	public final void stateChanged(ChangeEvent e) {
		iinstcrt.setChangeMark(creator, true);
	}
}
