/*
 * Drives the creator's window as a user would, page by page, through Rig's helpers, and checks
 * which input each rule refuses, with what message, and what it leaves behind. The areas covered
 * are the required fields on each page, where a new object lands in the group tree, the prompt
 * about unsaved changes, loading files that are not scripts, the build's work folder and save
 * file, a host error during a build, and command-line options. Each test opens its own window with
 * start or signedOn and closes it with stop in finally, so no frame or log handler is left for the
 * next test. Rig's click and act post the action on the event thread and then answer each dialog
 * in the order given, so the steps must follow the order in which the code shows its dialogs.
 */
package dk.jw.iinstall.creator;

import static dk.jw.iinstall.creator.Rig.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JFileChooser;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules and error paths the creator's jobs rest on. */
class CreatorRulesTest {
  /**
   * A fresh folder for each test; the build puts its work folder and jar beside the script here.
   */
  @TempDir
  Path tmp;

  /** Does what a user does on the current page, presses Next, and returns the refusal shown. */
  static String refused(iinstcrt c, Consumer<iinstcrt> input) throws Exception {
    String page = edt(() -> {
      input.accept(c);
      return c.currentPage;
    });
    List<String> m = click(c.nextButton, "OK");
    assertEquals(page, c.currentPage);
    return m.get(0);
  }

  @Test
  void eachPageRefusesNextWithoutItsRequiredFields() throws Exception {
    // start(null) deletes iinstcrt.prop, so no saved settings fill in any field.
    iinstcrt c = start(null);
    try {
      // Goes to the host page; each refusal below fills the field refused before it, so every call
      // meets the next missing field in page order.
      edt(() -> {
        c.createNewRadio.doClick();
        c.nextButton.doClick();
        return null;
      });
      assertEquals("You must enter a host name or IP address", refused(c, x -> x.hostField.setText("")));
      assertEquals("You must enter a user name", refused(c, x -> x.hostField.setText("127.0.0.1")));
      assertEquals("You must enter a password", refused(c, x -> x.userField.setText(USER)));
      // A single blank is refused as missing, so blank counts as empty.
      assertEquals("You must enter a work library, e.g. QGPL", refused(c, x -> {
        x.passwordField.setText(PASS);
        x.workLibField.setText(" ");
      }));
      // Lower-case qtemp is refused too, so the QTEMP check ignores case.
      assertEquals("The work library cannot be QTEMP", refused(c, x -> x.workLibField.setText("qtemp")));
      edt(() -> {
        c.workLibField.setText("QGPL");
        c.nextButton.doClick();
        return null;
      });
      // Each click toggles an option on the settings page; the welcome, license, finished, license
      // code and end command pages asked for below show that the options end up on.
      assertEquals("The Title field must be filled.", refused(c, x -> {
        x.titleField.setText("");
        x.welcomeCheck.doClick();
        x.licenseAgreementCheck.doClick();
        x.finishedCheck.doClick();
        x.licenseCodeCheck.doClick();
        x.endCmdCheck.doClick();
      }));
      edt(() -> {
        c.titleField.setText("T");
        c.nextButton.doClick();
        return null;
      });
      // On the Welcome page with empty text; each step after this fills the page just refused and
      // presses Next inside the same event-thread action.
      assertEquals("You must enter some text for the Welcome text", refused(c, x -> { }));
      assertEquals("You must enter some text for the License Agreement text", refused(c, x -> {
        x.welcomeArea.setText("w");
        x.nextButton.doClick();
      }));
      assertEquals("You must enter some text for the Finished text", refused(c, x -> {
        x.licenseArea.setText("l");
        x.nextButton.doClick();
      }));
      // The length field is emptied on the license code page before Next is pressed.
      assertEquals("You must enter the length of the Licence Code", refused(c, x -> {
        x.finishArea.setText("f");
        x.nextButton.doClick();
        x.licenseLengthField.setText("");
      }));
      // With the length set to 6, the next missing field is the command on the same page.
      assertEquals("You must enter the command to call", refused(c, x -> x.licenseLengthField.setText("6")));
      assertEquals("You must enter a command to call", refused(c, x -> {
        x.licenseProgramField.setText("CALL LIC");
        x.nextButton.doClick();
      }));
      // Row 0 is Group 1; selecting it makes Add object put the object there.
      edt(() -> {
        c.endCmdField.setText("CALL SETUP");
        c.nextButton.doClick();
        c.groupTree.setSelectionRow(0);
        return null;
      });
      assertEquals("Groups and objects", c.currentPage);
      // The object dialog: a path, an absolute one, and a restore name when one is asked for.
      List<String> m = click(button(c, "Add object to group"), new Obj(d -> { }, "OK"), "OK",
          new Obj(d -> d.txtIFSFlrName.setText("home/app"), "OK"), "OK",
          obj(false, "/home/app", "", false), "OK", new Obj(d -> { }, "Cancel"));
      // The three refusals come in order: an empty path, the relative "home/app", and "/home/app"
      // with the restore-name toggle on but the name left empty. The dialog is then cancelled.
      assertEquals("You must enter/select a folder/library to include in the installation package.", m.get(0));
      assertTrue(m.get(1).startsWith("Relative path to folder/library is not allowed."));
      assertEquals("You must enter a restore name for the folder/library.", m.get(2));
      // No refused object reached the tree.
      assertEquals(List.of("Group 1"), tree(c));
    } finally {
      stop(c);
    }
  }

  @Test
  void anObjectAddedWhileAnObjectIsSelectedJoinsThatObjectsGroup() throws Exception {
    iinstcrt c = signedOn(null);
    try {
      // From the settings page to the groups page, where "Extras=OK" types the name of a second
      // group.
      next(c);
      click(button(c, "Add new group"), "Extras=OK");
      edt(() -> {
        c.groupTree.setSelectionRow(0);
        return null;
      });
      click(button(c, "Add object to group"), obj(true, "/home/docs/readme.txt", null, false));
      edt(() -> {
        // Extras, then the object of Group 1
        DefaultMutableTreeNode top = (DefaultMutableTreeNode) c.groupTree.getModel().getRoot();
        // The selection moves to Extras and then to the object inside Group 1; the last selection
        // decides where the next object goes.
        c.groupTree.setSelectionPath(new TreePath(((DefaultMutableTreeNode) top.getChildAt(1)).getPath()));
        c.groupTree.setSelectionPath(new TreePath(((DefaultMutableTreeNode) top.getChildAt(0).getChildAt(0)).getPath()));
        return null;
      });
      click(button(c, "Add object to group"), obj(false, "/home/app", null, false));
      // The folder joins Group 1 after the file, not Extras.
      assertEquals(List.of("Group 1", "  /home/docs/readme.txt", "  /home/app", "Extras"), tree(c));
    } finally {
      stop(c);
    }
  }

  @Test
  void savingChangesFirstStopsOnTheSavePageCancelKeepsThemAndNoStartsANewScript() throws Exception {
    iinstcrt c = signedOn(null);
    try {
      next(c);
      click(button(c, "Add new group"), "Extras=OK");
      edt(() -> {
        // Back three times leads from the groups page to the first page.
        for (int i = 0; i < 3; i++) c.backButton.doClick();
        return null;
      });
      assertEquals("What to do", c.currentPage);
      // Next with unsaved changes asks first; Cancel stays put and keeps both groups.
      click(c.nextButton, "Cancel");
      assertEquals("What to do", c.currentPage);
      assertEquals(List.of("Group 1", "Extras"), tree(c));
      click(c.nextButton, "Yes");
      assertEquals("Save installation package script", c.currentPage);
      edt(() -> {
        c.backButton.doClick();
        button(c, "Edit an existing installation package").doClick();
        c.nextButton.doClick();
        return null;
      });
      // The question is closed with the window's close control; await with 30 tenths returns null
      // without failing, which proves no file chooser opened.
      click(c.loadButton, "[x]");
      assertNull(await(w -> find(w, JFileChooser.class, y -> true) != null, 30));
      assertEquals("Edit existing installation package", c.currentPage);
      // Yes leads to the save page and opens no chooser.
      click(c.loadButton, "Yes");
      assertNull(await(w -> find(w, JFileChooser.class, y -> true) != null, 30));
      assertEquals("Save installation package script", c.currentPage);
      edt(() -> {
        c.backButton.doClick();
        c.backButton.doClick();
        c.createNewRadio.doClick();
        // as a loaded script with an end command leaves them
        c.endCmdCheck.setSelected(true);
        c.endCmdField.setText("CALL APPLIB/PGM1");
        return null;
      });
      assertEquals("What to do", c.currentPage);
      // No discards the changes: the host page follows, and the end command option and text are
      // reset.
      click(c.nextButton, "No");
      assertEquals("Host information", c.currentPage);
      assertFalse(c.endCmdCheck.isSelected());
      assertEquals("", c.endCmdField.getText());
    } finally {
      stop(c);
    }
  }

  @Test
  void loadRefusesAFileThatIsNotAScript() throws Exception {
    // A text file and a serialized java.io.File; neither is a script.
    File text = tmp.resolve("notes.iic").toFile();
    Files.writeString(text.toPath(), "not a script");
    File foreign = tmp.resolve("other.iic").toFile();
    try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(foreign))) {
      out.writeObject(new java.io.File("x"));
    }
    iinstcrt c = start(null);
    try {
      edt(() -> {
        button(c, "Edit an existing installation package").doClick();
        c.nextButton.doClick();
        return null;
      });
      assertTrue(click(c.loadButton, text, "OK").get(0).startsWith("An error during load of script file:"));
      String m = click(c.loadButton, foreign, "OK").get(0);
      // The second file deserializes but holds a class the loader does not accept.
      assertTrue(m.contains("Class not allowed in script file"), m);
      // After both failures nothing from either file was applied: no script label, the default
      // title and a single group.
      assertEquals("", c.editScriptLabel.getText());
      assertEquals("My new installation package", c.titleField.getText());
      assertEquals(List.of("Group 1"), tree(c));
    } finally {
      stop(c);
    }
  }

  @Test
  void buildNamesItsWorkFolderAfterTheScriptAndTakesTheNextFreeSaveFile() throws Exception {
    // IIRC1 in QGPL under the host's root; the build's save file is taken from this series.
    Path iirc1 = host().resolve("QSYS.LIB/QGPL.LIB/IIRC1.FILE");
    iinstcrt c = signedOn(null);
    try {
      // The names are cut from the script name: my.app.iic gives the work folder my_temp and the
      // jar my.jar.
      script(c, tmp.resolve("my.app.iic").toFile(), obj(true, "/home/docs/readme.txt", null, false));
      Path work = tmp.resolve("my_temp");
      Files.createDirectories(work);
      // keep.txt proves that answering No leaves an existing work folder untouched.
      Files.writeString(work.resolve("keep.txt"), "mine");
      String m = build(c, "No").get(0);
      assertTrue(m.contains(work.toString()) && m.contains("already exist"), m);
      assertTrue(c.buildLog.getText().contains("PC: Build canceled."));
      assertTrue(Files.exists(work.resolve("keep.txt")));
      assertFalse(Files.exists(tmp.resolve("my.jar")));
      // After the cancel, Build can be pressed again.
      assertTrue(c.buildButton.isEnabled());

      // With IIRC1 present, the build moves on to IIRC2 and leaves IIRC1's content as it was.
      Files.writeString(iirc1, "in use");
      build(c, "Yes");
      assertTrue(c.buildLog.getText().contains("Using savefile 'QGPL/IIRC2'"), c.buildLog.getText());
      assertEquals("in use", Files.readString(iirc1));
      assertFalse(Files.exists(iirc1.resolveSibling("IIRC2.FILE")));
      // After Yes, the old work folder is gone and its keep.txt is not in the jar, while the
      // object of group 1 is stored as data/g1o1.savf.
      assertFalse(Files.exists(work));
      assertFalse(CreatorJobsTest.entries(tmp.resolve("my.jar").toFile()).contains("data/keep.txt"));
      assertTrue(CreatorJobsTest.entries(tmp.resolve("my.jar").toFile()).contains("data/g1o1.savf"));
    } finally {
      Files.deleteIfExists(iirc1);
      stop(c);
    }
  }

  @Test
  void buildStopsWhenAnObjectIsMissingOnTheHost() throws Exception {
    iinstcrt c = signedOn(null);
    try {
      // NOPE.PGM is not on the host, so saving it fails there.
      script(c, tmp.resolve("gone.iic").toFile(), obj(true, "/QSYS.LIB/APPLIB.LIB/NOPE.PGM", null, false));
      String m = build(c, "OK").get(0);
      assertTrue(m.startsWith("An error was returned from the host when trying to save object:") && m.contains("CPF9801"), m);
      assertTrue(c.buildLog.getText().contains("-PC: Build canceled."));
      // The failed build leaves no jar, no work folder and no save file.
      assertFalse(Files.exists(tmp.resolve("gone.jar")));
      assertFalse(Files.exists(tmp.resolve("gone_temp")));
      assertFalse(Files.exists(root.resolve("QSYS.LIB/QGPL.LIB/IIRC1.FILE")));
    } finally {
      stop(c);
    }
  }

  @Test
  void commandLineReportsMissingAndUnknownOptionsAndStopsWhenTheBuildIsCancelled() throws Exception {
    // A script with one empty group, written as Save writes it.
    String script = scriptFile(tmp.resolve("cl.iic").toFile()).getPath();
    iinstcrt c = start(null);
    try {
      // An array, so the lambda can set the result of checkCommandLine.
      boolean[] ok = new boolean[1];
      // Each row holds the expected message first, then the arguments.
      for (String[] given : new String[][] {
          {"A commandline options is missing:\n\nHost name", script, "/BUILD:JAR", "/USERID:U", "/PASSWORD:P"},
          {"A commandline options is missing:\n\nScript file", "/BUILD:JAR", "/USERID:U", "/PASSWORD:P", "/HOST:h"},
          {"Invalid option given on the command line:\n\n/USER:U", script, "/BUILD:JAR", "/USER:U"},
          {"The scriptfile given on the command line does not exist:\n\nnone.iic", "none.iic"}}) {
        // Set to true first, so assertFalse proves that checkCommandLine returned false.
        ok[0] = true;
        String[] args = java.util.Arrays.copyOfRange(given, 1, given.length);
        assertEquals(List.of(given[0]), act(() -> ok[0] = c.checkCommandLine(c, args), "OK"));
        assertFalse(ok[0]);
      }
      // An existing cl_temp makes the build ask about overwriting; answering No stops it, and
      // installer stays null, so no build ran.
      Files.createDirectories(tmp.resolve("cl_temp"));
      String[] build = {script, "/BUILD:JAR", "/USERID:" + USER, "/PASSWORD:" + PASS, "/HOST:127.0.0.1"};
      String m = act(() -> ok[0] = c.checkCommandLine(c, build), "No").get(0);
      assertTrue(m.contains("cl_temp") && m.contains("already exist"), m);
      assertFalse(ok[0]);
      assertNull(c.installer);
    } finally {
      stop(c);
    }
  }
}
