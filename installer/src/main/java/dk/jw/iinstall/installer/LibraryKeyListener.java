/*
 * Limits the work library field to ten characters and turns typed lower-case letters into upper
 * case as they are entered.
 */
package dk.jw.iinstall.installer;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class LibraryKeyListener extends KeyAdapter {

    private Iinst installer;

    LibraryKeyListener(final Iinst installer) {
        this.installer = installer;
    }

    public final void keyTyped(final KeyEvent event) {
        // The length check runs before the character is looked at, so at ten characters any typed
        // key is consumed.
        if (installer.workLibField.getText().length() >= 10) {
            event.consume();
        }
        else {
            final char c = event.getKeyChar(); 

            if (Character.isLowerCase(c)) {
                event.setKeyChar(Character.toUpperCase(c));
            }
        }
    }
}
