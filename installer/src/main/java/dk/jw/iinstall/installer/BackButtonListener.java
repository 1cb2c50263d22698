/*
 * Steps the wizard back one card: it pops the shared history stack, repairs the state of the Next
 * button and license checkbox left by the card being left, and skips over the Progress card.
 */
package dk.jw.iinstall.installer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class BackButtonListener implements ActionListener {

    private Iinst installer;

    BackButtonListener(final Iinst installer) {
        this.installer = installer;
    }

    public final void actionPerformed(final ActionEvent event) {
        String prevCard;

        if (!installer.history.isEmpty()) {
            // The top entry is the card being left. Next is re-enabled for the card returned to,
            // and leaving the license card also clears its acceptance so it must be ticked again.
            if ((prevCard = (String)installer.history.pop()).equals("Finish")) {
                installer.nextButton.setEnabled(true);
            }
            else if (prevCard.equals("Installation failed")) {
                installer.nextButton.setEnabled(true);
            }
            else if (prevCard.equals("License agreement")) {
                installer.acceptCheck.setSelected(false);
                installer.nextButton.setEnabled(true);
            }

            prevCard = (String)installer.history.pop();

            // Progress is never returned to; the entry below it is shown instead.
            if (prevCard.equals("Progress")) {
                prevCard = (String)installer.history.pop();
            }

            installer.showCard(prevCard);
        }
    }
}
