/*
 * Keeps Next enabled exactly while the license acceptance checkbox is ticked, so the license
 * agreement card cannot be passed without acceptance.
 */
package dk.jw.iinstall.installer;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class LicenseCheckListener implements ChangeListener {

    private Iinst installer;

    LicenseCheckListener(final Iinst installer) {
        this.installer = installer;
    }

    public final void stateChanged(ChangeEvent event) {
        installer.nextButton.setEnabled(installer.acceptCheck.isSelected());
    }
}
