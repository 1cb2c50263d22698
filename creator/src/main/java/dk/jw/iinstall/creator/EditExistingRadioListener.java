/*
 * Enables the Next button once the edit-existing option is chosen; like the create-new listener,
 * it stores nothing about the choice itself.
 */
package dk.jw.iinstall.creator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EditExistingRadioListener implements ActionListener {
  private iinstcrt home;

  EditExistingRadioListener (iinstcrt home) {
    this.home = home;
  }

  @Override
  public final void actionPerformed(ActionEvent e) {
    home.logger.info ("RdBtnEditAnExisting-Clicked: Start");
    home.nextButton.setEnabled(true);
    home.logger.info ("RdBtnEditAnExisting-Clicked: End");
  }
}
