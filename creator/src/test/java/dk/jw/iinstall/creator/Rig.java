package dk.jw.iinstall.creator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import dk.jw.iinstall.common.DistObject;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.logging.Handler;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.commons.net.ftp.FTP;

/** Shared setup: the host stand-in on a temporary ROOT, the creator's window, and a user's hands. */
final class Rig {
  static final String USER = "TESTER";
  static final String PASS = "secret";
  static Path root;

  /** Starts the host once for the test JVM on port 21, with a library, objects and IFS files. */
  static synchronized Path host() throws Exception {
    if (root == null) {
      Path r = Files.createTempDirectory("ibmi");
      put(r, "QSYS.LIB/QSYSV7R3M0.LIB/", null);
      put(r, "QSYS.LIB/QSYSV7R4M0.LIB/", null);
      put(r, "QSYS.LIB/QSYSVX.LIB/", null);
      put(r, "QSYS.LIB/APPLIB.LIB/PGM1.PGM", "CRTDTAARA DTAARA(&1/RAN)\n");
      put(r, "QSYS.LIB/APPLIB.LIB/CFG.DTAARA", "cfg");
      put(r, "QSYS.LIB/APPLIB.LIB/DATA.FILE/MBR1.MBR", "first member\n");
      put(r, "QSYS.LIB/APPLIB.LIB/DATA.FILE/MBR2.MBR", "second member\n");
      put(r, "home/app/cfg.ini", "key=value\n");
      put(r, "home/app/sub/more.txt", "more\n");
      put(r, "home/docs/readme.txt", "read me\n");
      ibmi.host.IbmiHost.start(r, USER, PASS, null, null, FTP.DEFAULT_PORT);
      root = r;
    }
    return root;
  }

  static void put(Path r, String name, String text) throws Exception {
    Path p = r.resolve(name);
    if (text == null) {
      Files.createDirectories(p);
    } else {
      Files.createDirectories(p.getParent());
      Files.writeString(p, text);
    }
  }

  /** The creator as main starts it, with iinstcrt.prop in the working folder as given (null: none). */
  static iinstcrt start(String prop) throws Exception {
    host();
    Files.deleteIfExists(Path.of("iinstcrt.prop"));
    if (prop != null) Files.writeString(Path.of("iinstcrt.prop"), prop);
    return edt(() -> {
      iinstcrt c = new iinstcrt(new String[0]);
      c.frame.setVisible(true);
      return c;
    });
  }

  static void stop(iinstcrt c) throws Exception {
    edt(() -> {
      c.as400.resetAllServices();
      c.frame.dispose();
      for (Handler h : c.logger.getHandlers()) {
        c.logger.removeHandler(h);
        h.close();
      }
      return null;
    });
  }

  static <T> T edt(Callable<T> task) throws Exception {
    List<Object> out = new ArrayList<>();
    SwingUtilities.invokeAndWait(() -> {
      try {
        out.add(task.call());
      } catch (Exception e) {
        out.add(e);
      }
    });
    if (out.get(0) instanceof Exception) throw (Exception) out.get(0);
    @SuppressWarnings("unchecked") T t = (T) out.get(0);
    return t;
  }

  /** What a user does in the object dialog: fill it in, then press a button ("OK", "Cancel", "..."). */
  record Obj(Consumer<ObjectDialog> fill, String press) {}

  /**
   * Clicks b as a user, then meets each dialog that shows in turn: a String presses that button
   * of a message box ("text=OK" types text in an input box first), a File is chosen in a file
   * chooser, an Obj fills the object dialog, "[x]" closes a message box with its window's close
   * control. Returns the messages of the message boxes.
   */
  static List<String> click(AbstractButton b, Object... steps) throws Exception {
    return act(b::doClick, steps);
  }

  /** As click, for any action of a user on the event thread. A String ending in ? may not show. */
  static List<String> act(Runnable action, Object... steps) throws Exception {
    List<String> messages = new ArrayList<>();
    SwingUtilities.invokeLater(action);
    for (Object step : steps) {
      if (step instanceof Obj o) {
        ObjectDialog d = (ObjectDialog) await(w -> w instanceof ObjectDialog, 600);
        edt(() -> {
          o.fill().accept(d);
          return null;
        });
        AbstractButton button = edt(() -> find(d, AbstractButton.class, x -> o.press().equals(x.getText()) && x.isShowing()));
        SwingUtilities.invokeLater(button::doClick);
      } else if (step instanceof File f) {
        Window w = await(x -> find(x, JFileChooser.class, y -> true) != null, 600);
        edt(() -> {
          JFileChooser fc = find(w, JFileChooser.class, y -> true);
          fc.setSelectedFile(f instanceof com.ibm.as400.access.IFSJavaFile ? f : f.getAbsoluteFile());
          fc.approveSelection();
          return null;
        });
      } else {
        boolean optional = ((String) step).endsWith("?");
        String[] s = ((String) step).replace("?", "").split("=", 2);
        Window w = await(x -> find(x, JOptionPane.class, y -> true) != null, optional ? 30 : 600);
        if (w == null) continue;
        AbstractButton button = edt(() -> {
          JOptionPane pane = find(w, JOptionPane.class, y -> true);
          messages.add(String.valueOf(pane.getMessage()));
          if (s.length == 2) find(pane, JTextField.class, y -> true).setText(s[0]);
          return find(pane, AbstractButton.class, x -> s[s.length - 1].equals(x.getText()));
        });
        SwingUtilities.invokeLater(button != null ? button::doClick : () -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
      }
    }
    // The clicked action has returned once the event queue gets to this.
    for (int i = 0; i < 3; i++) edt(() -> null);
    return messages;
  }

  /** The first showing dialog matching, waiting up to tenths tenths of a second; fails unless tenths is 30. */
  static Window await(java.util.function.Predicate<Window> which, int tenths) throws Exception {
    for (int i = 0; i < tenths; i++) {
      Window hit = edt(() -> {
        for (Window w : Window.getWindows()) {
          if (w.isShowing() && w instanceof javax.swing.JDialog && which.test(w)) return w;
        }
        return null;
      });
      if (hit != null) return hit;
      Thread.sleep(100);
    }
    if (tenths != 30) fail("No dialog showed");
    return null;
  }

  static <T extends Component> T find(Container c, Class<T> type, java.util.function.Predicate<T> which) {
    for (Component k : c.getComponents()) {
      if (type.isInstance(k) && which.test(type.cast(k))) return type.cast(k);
      if (k instanceof Container) {
        T t = find((Container) k, type, which);
        if (t != null) return t;
      }
    }
    return null;
  }

  static AbstractButton button(iinstcrt c, String text) {
    return find(c.frame.getContentPane(), AbstractButton.class, b -> text.equals(b.getText()));
  }

  /** What to do, create new, host information filled in, Next: signed on, on the settings page. */
  static iinstcrt signedOn(String prop) throws Exception {
    return signedOn(prop, false);
  }

  /** As signedOn, with "Save in settingsfile" ticked when remember holds. */
  static iinstcrt signedOn(String prop, boolean remember) throws Exception {
    iinstcrt c = start(prop);
    edt(() -> {
      c.createNewRadio.doClick();
      c.nextButton.doClick();
      c.hostField.setText("127.0.0.1");
      c.userField.setText(USER);
      c.passwordField.setText(PASS);
      c.workLibField.setText("QGPL");
      c.saveInSettingsCheck.setSelected(remember);
      c.nextButton.doClick();
      return null;
    });
    assertEquals("Settings for installation package", c.currentPage);
    return c;
  }

  /** Settings, Groups, each object added to Group 1 through the object dialog, Save As f, build page. */
  static void script(iinstcrt c, File f, Obj... objects) throws Exception {
    edt(() -> {
      c.nextButton.doClick();
      c.groupTree.setSelectionRow(0);
      return null;
    });
    assertEquals("Groups and objects", c.currentPage);
    for (Obj o : objects) {
      click(button(c, "Add object to group"), o);
      edt(() -> {
        c.groupTree.setSelectionRow(0);
        return null;
      });
    }
    edt(() -> {
      c.nextButton.doClick();
      return null;
    });
    click(button(c, "Save As"), f);
    edt(() -> {
      c.nextButton.doClick();
      return null;
    });
    assertEquals("Create installation package", c.currentPage);
  }

  /** Presses Build, meets the steps, and waits until the build has ended; returns the messages. */
  static List<String> build(iinstcrt c, Object... steps) throws Exception {
    List<String> m = click(c.buildButton, steps);
    for (int i = 0; i < 1200 && edt(() -> c.installer) != null; i++) Thread.sleep(100);
    return m;
  }

  static void next(iinstcrt c) throws Exception {
    edt(() -> {
      c.nextButton.doClick();
      return null;
    });
  }

  /** An object for the dialog: a file/object (or folder/library) path, its install name or null, create target. */
  static Obj obj(boolean file, String path, String installName, boolean create) {
    return new Obj(d -> {
      if (file) find(d.contentPanel, AbstractButton.class, b -> "IFS file/object".equals(b.getText())).doClick();
      JTextField name = file ? d.txtIFSFileName : d.txtIFSFlrName;
      name.setText(path);
      name.dispatchEvent(new java.awt.event.KeyEvent(name, java.awt.event.KeyEvent.KEY_RELEASED, 0, 0,
          java.awt.event.KeyEvent.VK_END, java.awt.event.KeyEvent.CHAR_UNDEFINED));
      if (installName != null) {
        find(name.getParent(), AbstractButton.class, b -> "".equals(b.getText())).doClick();
        (file ? d.txtIFSFileInstName : d.txtIFSFlrInstName).setText(installName);
      }
      if (create) find(name.getParent(), AbstractButton.class, b -> "Create it".equals(b.getText())).doClick();
    }, "OK");
  }

  /** A script as Save writes it: one group holding the objects. */
  static File scriptFile(File f, dk.jw.iinstall.common.OneObject... objects) throws Exception {
    DistObject d = new DistObject();
    d.setDistTitle("Package");
    dk.jw.iinstall.common.OneGroup g = new dk.jw.iinstall.common.OneGroup();
    g.setGroupName("Group 1");
    for (dk.jw.iinstall.common.OneObject o : objects) {
      g.addOneObject(o.getObjType(), o.getObjPath(), o.isObjInstallAltPath(), o.getObjInstallPathName(), o.getObjExistOpt(), o.isObjCreateTargetFlr());
    }
    d.groupList.add(g);
    try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f))) {
      out.writeObject(d);
    }
    return f;
  }

  static List<String> tree(iinstcrt c) {
    List<String> out = new ArrayList<>();
    java.util.Enumeration<?> e = ((DefaultMutableTreeNode) c.groupTree.getModel().getRoot()).preorderEnumeration();
    e.nextElement();
    while (e.hasMoreElements()) {
      DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
      out.add(n.getLevel() == 1 ? n.toString() : "  " + ((dk.jw.iinstall.common.OneObject) n.getUserObject()).getObjPath());
    }
    return out;
  }

  private Rig() {
  }
}
