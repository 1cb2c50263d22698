/*
 * Handles the main window's Close button: when the script has unsaved changes it asks whether to
 * save, then either routes the user to the save page or shuts the program down. Shutting down
 * resets host services if a connection is open, disposes the frame and ends the JVM.
 */
package dk.jw.iinstall.creator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class CloseButtonListener implements ActionListener {
  private iinstcrt home;

  CloseButtonListener (iinstcrt home) {
    this.home = home;
  }

  @Override
  public final void actionPerformed(ActionEvent e) {
    // Stays true unless the user answers Yes or Cancel; with no unsaved changes the prompt is
    // skipped and the program exits at once.
    boolean quit = true;
    
    home.logger.info("BtnClose-Clicked: Start");
    if (home.scriptChanged) {
      //yes, no, cancel
      home.logger.info("BtnClose-Clicked: Script changed");
      int reply = JOptionPane.showConfirmDialog(home.frame, "Save changes before exiting application?", "iInstall Reborn - Creator", JOptionPane.YES_NO_CANCEL_OPTION);

      home.logger.info("BtnClose-Clicked: Save changes before exiting application?");
      // Yes, save
      if (reply == JOptionPane.YES_OPTION) {
        home.logger.info("BtnClose-Clicked: User Selected YES");
        quit = false;
        // Yes does not save anything by itself: it shows the save page, unless it is already
        // showing, and keeps the application running so the user can save and then close again.
        if (!home.currentPage.equals("Save installation package script"))
          home.pushAndShow("Save installation package script");
      } else if (reply == JOptionPane.NO_OPTION) {
        // no, do not save exit anyway
        home.logger.info("BtnClose-Clicked: User Selected NO");
      } else if (reply == JOptionPane.CANCEL_OPTION || reply == JOptionPane.CLOSED_OPTION) {
        // cancel or closed prompt, do not exit
        home.logger.info("BtnClose-Clicked: User Selected CANCEL");
        quit = false;
      }
    }

    if (quit) {
      if (home.as400.isConnected()) {
        home.logger.info("BtnClose-Clicked: Is connected to host. Will disconnect");
        // Host services are reset before System.exit, and only while a connection is open.
        home.as400.resetAllServices();
      }

      home.logger.info("BtnClose-Clicked: Will close application");
      home.logger.info("BtnClose-Clicked: System.exit(0)");
      home.frame.dispose();
      System.exit(0);
    }
  }
}
