/*
 * Enables the Next button once the create-new option is chosen, so the wizard can move on; it
 * records nothing about which option was picked.
 */
package dk.jw.iinstall.creator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CreateNewRadioListener implements ActionListener {
  private iinstcrt home;

  CreateNewRadioListener (iinstcrt home) {
    this.home = home;
  }

  @Override
  public final void actionPerformed(ActionEvent e) {
    home.logger.info ("RdBtnCreateANew-Clicked: Start");
    home.nextButton.setEnabled(true);
    home.logger.info ("RdBtnCreateANew-Clicked: End");
  }
}
