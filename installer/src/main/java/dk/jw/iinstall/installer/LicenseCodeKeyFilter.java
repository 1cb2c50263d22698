/*
 * Filters keys typed into the license code field using the distribution's allowed code length and
 * code type.
 */
package dk.jw.iinstall.installer;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import dk.jw.iinstall.common.DistObject;

final class LicenseCodeKeyFilter extends KeyAdapter {

    private Iinst installer;

    LicenseCodeKeyFilter(Iinst installer) {
        this.installer = installer;
    }

    public final void keyTyped(final KeyEvent evt) {
        final char c = evt.getKeyChar();

        // The limit comes from the distribution settings; with a length of zero, every typed key
        // is consumed.
        if (installer.licenseField.getText().length() >= installer.dist.getLicenseCodeLen()) {
            evt.consume();
        }
        else if (installer.dist.getLicenseCodeType() == DistObject.LICTYPEHEX) {
            // For hex codes, a-f is turned into A-F, and any other key is kept only if it is 0-9
            // or A-F, so backspace and delete characters are consumed in this branch.
            if ("abcdef".indexOf(c) >= 0) {
                evt.setKeyChar(Character.toUpperCase(c));
            }
            else if ("0123456789ABCDEF".indexOf(c) == -1 || c == KeyEvent.VK_BACK_SPACE || c == KeyEvent.VK_DELETE) {
                evt.consume();
            }
        }
        else if (installer.dist.getLicenseCodeType() == DistObject.LICTYPEDEC) {
            // Decimal codes keep digits, backspace and delete. For the character type, or any
            // other type value, no branch matches and keys pass unfiltered.
            if (!Character.isDigit(c) && c != KeyEvent.VK_BACK_SPACE && c != KeyEvent.VK_DELETE) {
                evt.consume();
            }
        }
    }
}
