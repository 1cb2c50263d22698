/*
 * Drives the creator end to end through its own Swing controls and checks what each job leaves
 * behind: the properties file, the rotated logs, saved scripts read back by Java deserialization,
 * and the built installer jar with its save files. Each test gets a creator from start or signedOn
 * and releases it with stop in a finally block, so a failing assertion still closes the window. UI
 * steps run inside edt, click or act. The answers the test gives to any dialogs an action opens
 * are passed after the control. Scripts and jars are written under the per-test temporary folder.
 */
package dk.jw.iinstall.creator;

import static dk.jw.iinstall.creator.Rig.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ibm.as400.access.IFSJavaFile;

import dk.jw.iinstall.common.DistObject;
import dk.jw.iinstall.common.OneObject;

import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarFile;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.swing.JLabel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test a job of the creator, run as a user runs it against the host stand-in. */
class CreatorJobsTest {
  /**
   * JUnit makes a fresh directory for each test and deletes it afterwards, so scripts and jars
   * from one test never show up in another.
   */
  @TempDir
  Path tmp;

  /**
   * Reloads iinstcrt.prop from the working directory on each call, so the assertions see what the
   * latest action wrote.
   */
  static Properties props() throws Exception {
    Properties p = new Properties();
    try (FileInputStream in = new FileInputStream("iinstcrt.prop")) {
      p.load(in);
    }
    return p;
  }

  /**
   * The first object in the file must be a DistObject; otherwise readObject or the cast throws and
   * the test fails.
   */
  static DistObject read(File f) throws Exception {
    try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
      return (DistObject) in.readObject();
    }
  }

  /**
   * A previous log is written first, so the start can be seen to shift iinstcrt-0.log to
   * iinstcrt-1.log and begin a fresh log.
   */
  @Test
  void startShowsWhatToDoCompletesSettingsAndRotatesLogs() throws Exception {
    // Logs are looked up at the class path root through the context class loader, so this only
    // works while that root is a directory and not a jar.
    Path logs = Path.of(Thread.currentThread().getContextClassLoader().getResource("").toURI());
    Files.writeString(logs.resolve("iinstcrt-0.log"), "earlier run");
    // Only host is given; the other keys checked below must be filled in by the creator.
    iinstcrt c = start("host=myhost\n");
    try {
      assertTrue(c.frame.isShowing());
      assertEquals("What to do", c.currentPage);
      Properties p = props();
      assertEquals("myhost", p.getProperty("host"));
      // Keys that were absent get defaults: the auto check is off and the URL is not empty.
      assertEquals("false", p.getProperty("NewVersionAutoCheck"));
      assertFalse(p.getProperty("NewVersionURL").isEmpty());
      assertEquals("earlier run", Files.readString(logs.resolve("iinstcrt-1.log")));
      assertTrue(Files.readString(logs.resolve("iinstcrt-0.log")).contains("Log created."));
    } finally {
      stop(c);
    }
  }

  /**
   * IIRCOD1 is occupied first, so sign-on has to use the next name and remove it again.
   */
  @Test
  void hostInformationSignsOnKeepsSettingsAndReadsReleases() throws Exception {
    Path qgpl = host().resolve("QSYS.LIB/QGPL.LIB");
    put(root, "QSYS.LIB/QGPL.LIB/IIRCOD1.DTAARA", "taken");
    iinstcrt c = signedOn(null, true);
    try {
      assertTrue(c.as400.isConnected());
      List<String> releases = new ArrayList<>();
      for (int i = 0; i < c.targetReleaseCombo.getItemCount(); i++) releases.add((String) c.targetReleaseCombo.getItemAt(i));
      // The first two entries are fixed; the release entries after them are sorted here, so their
      // order in the combo does not matter.
      assertEquals(List.of("*CURRENT", "*PRV"), releases.subList(0, 2));
      assertEquals(List.of("V7R3M0", "V7R4M0"), releases.subList(2, releases.size()).stream().sorted().toList());
      Properties p = props();
      assertEquals("127.0.0.1", p.getProperty("host"));
      assertEquals(USER, p.getProperty("user"));
      assertEquals("QGPL", p.getProperty("worklib"));
      // The password must not appear as any property value.
      assertFalse(p.containsValue(PASS));
      // IIRCOD1 was taken, so IIRCOD2 was used and removed again.
      assertTrue(Files.exists(qgpl.resolve("IIRCOD1.DTAARA")));
      try (var s = Files.list(qgpl)) {
        assertEquals(List.of("IIRCOD1.DTAARA"), s.map(x -> x.getFileName().toString()).filter(n -> n.startsWith("IIRCOD")).toList());
      }
    } finally {
      // The planted data area is removed even on failure, so later tests start with no IIRCOD
      // entries in QGPL.
      Files.deleteIfExists(qgpl.resolve("IIRCOD1.DTAARA"));
      stop(c);
    }
  }

  /**
   * Ticks every optional page, then walks forward with Next, recording each page reached; one Back
   * step checks that Back returns to License code.
   */
  @Test
  void packageSettingsLeadThroughEachChosenPageIntoTheScript() throws Exception {
    iinstcrt c = signedOn(null);
    try {
      List<String> pages = new ArrayList<>();
      // All the clicks run in one edt block, so the page changes happen in order on the event
      // thread and currentPage is read right after each Next.
      edt(() -> {
        c.titleField.setText("Tools");
        c.welcomeCheck.doClick();
        c.licenseAgreementCheck.doClick();
        c.finishedCheck.doClick();
        c.licenseCodeCheck.doClick();
        c.endCmdCheck.doClick();
        c.nextButton.doClick();
        pages.add(c.currentPage);
        c.welcomeArea.setText("Welcome");
        c.nextButton.doClick();
        pages.add(c.currentPage);
        c.licenseArea.setText("Licence terms");
        c.nextButton.doClick();
        pages.add(c.currentPage);
        c.finishArea.setText("Done");
        c.nextButton.doClick();
        pages.add(c.currentPage);
        // A length of 8 with the numbers radio must be stored as 8 and LICTYPEDEC, as asserted
        // below.
        c.licenseLengthField.setText("8");
        c.numbersRadio.doClick();
        c.licenseProgramField.setText("CALL APPLIB/LIC ('%LICCODE%')");
        c.nextButton.doClick();
        pages.add(c.currentPage);
        // Back from the end command page must show License code again; the Next after it returns
        // to the end command page before its field is filled.
        c.backButton.doClick();
        pages.add(c.currentPage);
        c.nextButton.doClick();
        c.endCmdField.setText("CALL %INSTLIB%/SETUP");
        c.nextButton.doClick();
        pages.add(c.currentPage);
        c.nextButton.doClick();
        return null;
      });
      assertEquals(List.of("Welcome text", "License agreement", "Finished text", "License code",
          "Command to run at end of installation", "License code", "Groups and objects"), pages);
      // Here Save As gets the full name with .iic; the save test below shows the extension being
      // added when it is left out.
      File f = tmp.resolve("tools.iic").toFile();
      click(button(c, "Save As"), f);
      DistObject d = read(f);
      assertEquals("Tools", d.getDistTitle());
      assertTrue(d.isIncludeWelcomeText() && d.isIncludeLicenseAgreementText() && d.isIncludeFinishText());
      // Joining the three texts checks them in one assertion, expected as Welcome|Licence
      // terms|Done.
      assertEquals("Welcome|Licence terms|Done", d.getWelcomeText() + "|" + d.getLicenseAgreementText() + "|" + d.getFinishText());
      assertTrue(d.isAskForLicenseCode());
      assertEquals(8, d.getLicenseCodeLen());
      assertEquals(DistObject.LICTYPEDEC, d.getLicenseCodeType());
      assertEquals("CALL APPLIB/LIC ('%LICCODE%')", d.getLicenseCodeProgram());
      assertTrue(d.isAskForEndCmdToRun());
      assertEquals("CALL %INSTLIB%/SETUP", d.getEndCmdToRun());
    } finally {
      stop(c);
    }
  }

  /**
   * Walks the whole tree in preorder and selects each node whose shown text matches, using the
   * path for an object and toString for any other user object, such as a group name. With
   * duplicates the last match stays selected, because setSelectionPath replaces the selection.
   */
  static void select(iinstcrt c, String shown) throws Exception {
    edt(() -> {
      var e = ((DefaultMutableTreeNode) c.groupTree.getModel().getRoot()).preorderEnumeration();
      while (e.hasMoreElements()) {
        DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
        Object u = n.getUserObject();
        if (shown.equals(u instanceof OneObject ? ((OneObject) u).getObjPath() : u.toString())) {
          c.groupTree.setSelectionPath(new TreePath(n.getPath()));
        }
      }
      return null;
    });
  }

  /**
   * Adds a group and two objects, renames, edits and removes entries, then saves and checks what
   * the remaining object became.
   */
  @Test
  void groupsAndObjectsAreAddedRenamedEditedAndRemoved() throws Exception {
    iinstcrt c = signedOn(null);
    try {
      next(c);
      select(c, "Group 1");
      // Adding a group asks for its name, and the answer is Extra.
      assertEquals(List.of("Enter name for new group"), click(button(c, "Add new group"), "Extra=OK"));
      select(c, "Group 1");
      // Edit on the selected Group 1 renames it to Base.
      click(button(c, "Edit"), "Base=OK");
      select(c, "Base");
      // A library file chosen by browsing the host offers to create its library.
      click(button(c, "Add object to group"), new Obj(d -> { }, "..."),
          new IFSJavaFile(c.as400, "/QSYS.LIB/APPLIB.LIB/DATA.FILE"),
          new Obj(d -> {
            // Browsing with the dots button puts the chosen host path in the folder field; a .FILE
            // under QSYS.LIB enables the create-library box, which is then ticked.
            assertEquals("/QSYS.LIB/APPLIB.LIB/DATA.FILE", d.txtIFSFlrName.getText());
            assertTrue(d.chkCreateLib.isEnabled());
            d.chkCreateLib.doClick();
          }, "OK"));
      select(c, "Base");
      // Switches the dialog to the file radio before browsing, so the chosen path lands on the
      // file panel.
      click(button(c, "Add object to group"),
          new Obj(d -> find(d.contentPanel, javax.swing.AbstractButton.class, b -> "IFS file/object".equals(b.getText())).doClick(), "..."),
          new IFSJavaFile(c.as400, "/home/docs/readme.txt"), obj(true, "/home/docs/readme.txt", "docs2", true));
      select(c, "/home/docs/readme.txt");
      // The edit dialog is filled from the stored object, so docs2 shows before it is changed to
      // docs3.
      click(button(c, "Edit"), new Obj(d -> {
        assertEquals("docs2", d.txtIFSFileInstName.getText());
        d.txtIFSFileInstName.setText("docs3");
      }, "OK"));
      select(c, "/QSYS.LIB/APPLIB.LIB/DATA.FILE");
      // Remove asks for confirmation, answered with Yes.
      assertEquals(List.of("Do you want to remove the selected object?"), click(button(c, "Remove"), "Yes"));
      select(c, "Extra");
      click(button(c, "Remove"), "Yes");
      // Extra and the library file are gone, leaving one group with its one object indented under
      // it.
      assertEquals(List.of("Base", "  /home/docs/readme.txt"), tree(c));
      assertTrue(c.scriptChanged);
      edt(() -> {
        c.nextButton.doClick();
        return null;
      });
      File f = tmp.resolve("objects.iic").toFile();
      click(button(c, "Save As"), f);
      // The readme file is the first object of the first group, because the DATA.FILE object was
      // removed.
      OneObject o = ((dk.jw.iinstall.common.OneGroup) read(f).groupList.get(0)).objlist.get(0);
      assertEquals(OneObject.IFSFILE, o.getObjType());
      assertEquals("docs3", o.getObjInstallPathName());
      // The file type, the alternate path flag and the create folder flag all survive the save.
      assertTrue(o.isObjInstallAltPath() && o.isObjCreateTargetFlr());
    } finally {
      stop(c);
    }
  }

  /**
   * Save As with a name that has no extension writes pkg.iic, and Next is enabled only after a
   * save. After a later change, Next refuses until Save writes again.
   */
  @Test
  void saveAsAndSaveWriteTheScriptAndNextWaitsForTheSave() throws Exception {
    iinstcrt c = signedOn(null);
    try {
      next(c);
      next(c);
      assertEquals("Save installation package script", c.currentPage);
      // Before any save, neither Save nor Next is enabled on this page.
      assertFalse(c.saveButton.isEnabled() || c.nextButton.isEnabled());
      click(button(c, "Save As"), tmp.resolve("pkg").toFile());
      File f = tmp.resolve("pkg.iic").toFile();
      // The label shows the full path, with the added .iic extension.
      assertEquals(f.getPath(), c.saveScriptLabel.getText());
      assertTrue(c.saveButton.isEnabled() && c.nextButton.isEnabled());
      assertEquals(List.of("Group 1"), ((List<?>) read(f).groupList).stream().map(g -> ((dk.jw.iinstall.common.OneGroup) g).getGroupName()).toList());
      edt(() -> {
        c.backButton.doClick();
        return null;
      });
      // Adding a group marks the script as changed, so the earlier save no longer counts.
      click(button(c, "Add new group"), "Group 2=OK");
      next(c);
      // While changes are unsaved, Next shows this message and stays on the save page.
      assertEquals(List.of("You must save the script before continuing"), click(c.nextButton, "OK"));
      assertEquals("Save installation package script", c.currentPage);
      // Save writes to the file chosen by Save As without asking again, so the reread file holds
      // both groups.
      click(c.saveButton);
      assertEquals(2, read(f).groupList.size());
      next(c);
      assertEquals("Create installation package", c.currentPage);
    } finally {
      stop(c);
    }
  }

  @Test
  void loadShowsAnExistingScriptOnEveryPage() throws Exception {
    // Writes a script with one folder object, to be opened through the edit path.
    File f = scriptFile(tmp.resolve("old.iic").toFile(), new OneObject(OneObject.IFSFOLDER, "/home/app", true, "app2", OneObject.IFSEXISTOVERWRITE, false));
    iinstcrt c = start(null);
    try {
      edt(() -> {
        button(c, "Edit an existing installation package").doClick();
        c.nextButton.doClick();
        return null;
      });
      assertEquals("Edit existing installation package", c.currentPage);
      // Next stays disabled until a script is loaded.
      assertFalse(c.nextButton.isEnabled());
      click(c.loadButton, f);
      assertEquals(f.getPath(), c.editScriptLabel.getText());
      assertEquals("Package", c.titleField.getText());
      assertEquals(List.of("Group 1", "  /home/app"), tree(c));
      // Loading alone does not count as a change.
      assertFalse(c.scriptChanged);
      edt(() -> {
        c.nextButton.doClick();
        // Host settings are entered on the page after the load page; the next three Next clicks
        // reach the save page.
        c.hostField.setText("127.0.0.1");
        c.userField.setText(USER);
        c.passwordField.setText(PASS);
        c.workLibField.setText("QGPL");
        c.nextButton.doClick();
        c.nextButton.doClick();
        c.nextButton.doClick();
        return null;
      });
      assertEquals("Save installation package script", c.currentPage);
      // The save page already names the loaded file and allows Next, since nothing has changed
      // since loading.
      assertEquals(f.getPath(), c.saveScriptLabel.getText());
      assertTrue(c.nextButton.isEnabled());
    } finally {
      stop(c);
    }
  }

  /**
   * Lists every entry name in the jar, in the order the JarFile stream yields them.
   */
  static List<String> entries(File jar) throws Exception {
    try (JarFile j = new JarFile(jar)) {
      return j.stream().map(e -> e.getName()).toList();
    }
  }

  /**
   * Lists the names inside a zip that is stored as one jar entry, reading it with ZipInputStream
   * without unpacking it to disk; if the entry is missing, getEntry returns null and the read
   * fails.
   */
  static List<String> saved(ZipFile jar, String entry) throws Exception {
    List<String> names = new ArrayList<>();
    try (ZipInputStream z = new ZipInputStream(jar.getInputStream(jar.getEntry(entry)))) {
      for (var e = z.getNextEntry(); e != null; e = z.getNextEntry()) names.add(e.getName());
    }
    return names;
  }

  @Test
  void buildWritesTheInstallerJarBesideTheScript() throws Exception {
    iinstcrt c = signedOn(null);
    try {
      // Two objects, a member of a QSYS file and an IFS folder, which the assertions below expect
      // as g1o1 and g1o2.
      script(c, tmp.resolve("app.iic").toFile(), obj(true, "/QSYS.LIB/APPLIB.LIB/DATA.FILE/MBR2.MBR", null, false),
          obj(false, "/home/app", null, false));
      build(c);
      File jar = tmp.resolve("app.jar").toFile();
      // The build log is used as the assertion message, so a failed build shows its output.
      assertTrue(jar.exists(), c.buildLog.getText());
      List<String> names = entries(jar);
      assertTrue(names.containsAll(List.of("data/iinstall.dist", "data/g1o1.savf", "data/g1o2.savf", "dk/jw/iinstall/installer/Iinst.class")), names.toString());
      try (ZipFile z = new ZipFile(jar)) {
        // Only the chosen member is saved from the file, not the other members.
        assertEquals(List.of("QSYS.LIB/APPLIB.LIB/DATA.FILE/MBR2.MBR"), saved(z, "data/g1o1.savf").stream().filter(n -> n.endsWith(".MBR")).toList());
        assertTrue(saved(z, "data/g1o2.savf").contains("home/app/sub/more.txt"));
        try (ObjectInputStream in = new ObjectInputStream(z.getInputStream(z.getEntry("data/iinstall.dist")))) {
          assertEquals(2, ((dk.jw.iinstall.common.OneGroup) ((DistObject) in.readObject()).groupList.get(0)).objlist.size());
        }
      }
      // After the build, the temporary folder beside the script and the IIRC1 file in QGPL are
      // both gone.
      assertFalse(Files.exists(tmp.resolve("app_temp")));
      assertFalse(Files.exists(root.resolve("QSYS.LIB/QGPL.LIB/IIRC1.FILE")));
      assertTrue(c.buildLog.getText().contains("Build finished"));
      assertTrue(c.closeButton.isEnabled());
    } finally {
      stop(c);
    }
  }

  /**
   * Starts a command in dir with stderr merged into stdout and both written to a file there named
   * by nanoTime, so the child never blocks on a full pipe and its output can be read after a
   * failure.
   */
  static Process run(Path dir, String... command) throws Exception {
    return new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true)
        .redirectOutput(dir.resolve("out-" + System.nanoTime() + ".txt").toFile()).start();
  }

  /**
   * Writes a five-object script from the GUI and closes that creator, then runs the creator's main
   * class in a new JVM with the script and the command line switches; the jar must appear beside
   * the script.
   */
  @Test
  void commandLineBuildsThePackageJar() throws Exception {
    iinstcrt c = signedOn(null);
    File script = tmp.resolve("suite.iic").toFile();
    try {
      script(c, script, obj(false, "/QSYS.LIB/APPLIB.LIB", "NEWLIB", false),
          obj(true, "/QSYS.LIB/APPLIB.LIB/PGM1.PGM", "OBJLIB", true),
          obj(true, "/QSYS.LIB/APPLIB.LIB/DATA.FILE/MBR1.MBR", "MBRLIB", true),
          obj(false, "/home/app", "app2", false),
          obj(true, "/home/docs/readme.txt", "docs2", true));
    } finally {
      stop(c);
    }
    // Uses the running JVM and its class path, so the child loads the same classes.
    String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
    Process p = run(tmp, java, "-cp", System.getProperty("java.class.path"), "dk.jw.iinstall.creator.iinstcrt",
        script.getPath(), "/build:jar", "/USERID:" + USER, "/PASSWORD:" + PASS, "/HOST:127.0.0.1", "/TGTRLS:v7r3m0");
    // A three-minute limit keeps a hanging build from stalling the run; on timeout the process is
    // killed and the assertion fails with ended false.
    boolean ended = p.waitFor(3, TimeUnit.MINUTES);
    if (!ended) p.destroyForcibly();
    File jar = tmp.resolve("suite.jar").toFile();
    assertTrue(ended && p.exitValue() == 0 && jar.exists(), "creator ended " + ended);
    // Five objects give five save files, g1o1 to g1o5; the single \d in the pattern covers only
    // one digit.
    assertEquals(5, entries(jar).stream().filter(n -> n.matches("data/g1o\\d\\.savf")).count());
  }

  /**
   * Each way of closing with unsaved changes asks first. Cancel on the button, Cancel on the
   * window's close box and closing the prompt all keep the window; Yes opens the save page instead
   * of exiting.
   */
  @Test
  void closeAsksToSaveUnsavedChanges() throws Exception {
    iinstcrt c = start(null);
    try {
      edt(() -> {
        // Ticking the welcome box marks the script as changed, which is what makes Close ask.
        c.welcomeCheck.doClick();
        return null;
      });
      assertEquals(List.of("Save changes before exiting application?"), click(c.closeButton, "Cancel"));
      assertTrue(c.frame.isDisplayable());
      act(() -> c.frame.dispatchEvent(new WindowEvent(c.frame, WindowEvent.WINDOW_CLOSING)), "Cancel");
      assertTrue(c.frame.isDisplayable());
      // Closing the prompt without choosing is handled like Cancel, so the window stays.
      click(c.closeButton, "[x]");
      assertTrue(c.frame.isDisplayable());
      click(c.closeButton, "Yes");
      assertEquals("Save installation package script", c.currentPage);
      assertTrue(c.frame.isDisplayable());
    } finally {
      stop(c);
    }
  }

  @Test
  void helpAndCopyrightOpenTheirPages() throws Exception {
    iinstcrt c = start(null);
    List<String> opened = new ArrayList<>();
    Handler h = new Handler() {
      public void publish(LogRecord r) {
        // Keeps only the text after the marker, so the list holds bare URIs.
        if (r.getMessage().contains("Opening URI: ")) opened.add(r.getMessage().replaceAll(".*Opening URI: ", ""));
      }
      public void flush() { }
      public void close() { }
    };
    c.logger.addHandler(h);
    try {
      click(c.helpButton, "OK?");
      JLabel copyright = find(c.frame.getContentPane(), JLabel.class, l -> l.getText().startsWith("(C)"));
      // Sends a single mouse click straight to the label.
      act(() -> copyright.dispatchEvent(new MouseEvent(copyright, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)), "OK?");
      // Clicks the object dialog's Help, answers the prompt that follows, then cancels the dialog.
      act(() -> ObjectDialog.AddEditObj(c.as400, new OneObject(OneObject.IFSFOLDER, "", false, "", OneObject.IFSEXISTSTOP, false), c.logger),
          new Obj(d -> { }, "Help"), "OK?", new Obj(d -> { }, "Cancel"));
      assertEquals(List.of("https://docs.example/help/iinstall-reborn/creator-what-to-do",
          "https://maker.example/tools/iinstall-reborn",
          "http://maker.example/help/iinstall-reborn/creator-object-selector"), opened);
    } finally {
      // The handler is removed before stop, so it stops collecting messages once the test is done.
      c.logger.removeHandler(h);
      stop(c);
    }
  }
}
