package dk.jw.iinstall.installer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import dk.jw.iinstall.common.DistObject;
import dk.jw.iinstall.common.OneGroup;
import dk.jw.iinstall.common.OneObject;
import dk.jw.tools.JCheckBoxList;

import ibmi.host.IbmiHost;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

import org.apache.commons.net.ftp.FTP;

/** Shared setup: the host stand-in on a temporary ROOT, the package data, dialogs and the wizard. */
final class Kit {
    static final String USER = "INSTUSR", PASS = "secret";
    static Path root;
    static IbmiHost host;
    static int result;

    static void start(Path keystore, String storePass) throws Exception {
        root = Files.createTempDirectory("ibmi");
        Files.createDirectories(root.resolve("home"));
        for (long end = System.currentTimeMillis() + 120_000; host == null; Thread.sleep(200)) {
            try {
                host = IbmiHost.start(root, USER, PASS, keystore, storePass, FTP.DEFAULT_PORT);
            } catch (RuntimeException busy) {
                if (System.currentTimeMillis() > end) throw busy; // port 21 is held by another host
            }
        }
        Path data = data();
        Files.createDirectories(data);
        try (var files = Files.list(data)) {
            for (Path f : (Iterable<Path>) files::iterator) Files.delete(f);
        }
    }

    static void stop() throws Exception {
        for (Window w : Window.getWindows()) edt(w::dispose);
        try {
            host.stop();
        } finally {
            host = null;
        }
    }

    static Path data() throws Exception {
        return Paths.get(Kit.class.getProtectionDomain().getCodeSource().getLocation().toURI()).resolve("data");
    }

    /** Host files: "path=text" writes a file, "path/" makes a folder. */
    static void put(String... specs) throws IOException {
        for (String s : specs) {
            int eq = s.indexOf('=');
            Path p = root.resolve(eq < 0 ? s : s.substring(0, eq));
            Files.createDirectories(eq < 0 ? p : p.getParent());
            if (eq >= 0) Files.writeString(p, s.substring(eq + 1));
        }
    }

    /** "path=text" the host holds that text, "!path" it holds nothing there. */
    static void holds(String... specs) throws IOException {
        for (String s : specs) {
            if (s.startsWith("!")) {
                assertTrue(!Files.exists(root.resolve(s.substring(1))), "host still holds " + s);
            } else {
                int eq = s.indexOf('=');
                Path p = root.resolve(eq < 0 ? s : s.substring(0, eq));
                assertTrue(Files.exists(p), "host lacks " + s);
                if (eq >= 0) assertTrue(Files.readString(p).trim().equals(s.substring(eq + 1)), s + " holds " + Files.readString(p));
            }
        }
    }

    static DistObject dist(String title) {
        DistObject d = new DistObject();
        d.clear();
        d.setDistTitle(title);
        return d;
    }

    /** Adds an object to group g (1-based, made when new) and writes its save file of entries. */
    static void add(DistObject d, int g, OneObject o, String... entries) throws Exception {
        while (d.groupList.size() < g) {
            OneGroup group = new OneGroup();
            group.setGroupName("Group " + (d.groupList.size() + 1));
            d.groupList.add(group);
        }
        List<OneObject> objects = ((OneGroup) d.groupList.get(g - 1)).objlist;
        objects.add(o);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String e : entries) {
                int eq = e.indexOf('=');
                zip.putNextEntry(new ZipEntry(eq < 0 ? e : e.substring(0, eq)));
                if (eq >= 0) zip.write(e.substring(eq + 1).getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        Files.write(data().resolve("g" + g + "o" + objects.size() + ".savf"), bytes.toByteArray());
    }

    static OneObject obj(int type, String path, String altName, int exists, boolean create) {
        return new OneObject(type, path, altName != null, altName == null ? "" : altName, exists, create);
    }

    static void pack(DistObject d) throws Exception {
        try (OutputStream out = Files.newOutputStream(data().resolve("iinstall.dist"));
             ObjectOutputStream o = new ObjectOutputStream(out)) {
            o.writeObject(d);
        }
    }

    /** Runs InstallTask for every group, answering its dialogs in turn (OK when none is left). */
    static List<String> install(DistObject d, boolean tls, boolean passive, String... answers) throws Exception {
        Logger logger = Logger.getLogger("test");
        logger.setUseParentHandlers(false);
        InstallTask task = new InstallTask(d, true, passive, tls, "", new JCheckBoxList(new DefaultListModel()), "127.0.0.1", USER, PASS, new JProgressBar(), new JProgressBar(), new JLabel(), logger, "QGPL");
        task.execute();
        List<String> said = answerUntil(task::isDone, answers);
        result = (Integer) task.get(30, TimeUnit.SECONDS);
        return said;
    }

    /** Answers each dialog that shows until done holds and none is left; returns their messages. */
    static List<String> answerUntil(BooleanSupplier done, String... answers) throws Exception {
        List<String> said = new ArrayList<>();
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean() || dialog() != null) {
            if (dialog() != null) said.add(answer(said.size() < answers.length ? answers[said.size()] : "OK"));
            else Thread.sleep(30);
            if (System.currentTimeMillis() > end) fail("no end; dialogs: " + said);
        }
        return said;
    }

    static JDialog dialog() {
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing() && find((JDialog) w, JOptionPane.class) != null) return (JDialog) w;
        }
        return null;
    }

    /** Waits for a dialog and presses the button so labelled; "=text" types text and presses OK. */
    static String answer(String button) throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        JDialog d;
        while ((d = dialog()) == null) {
            if (System.currentTimeMillis() > end) fail("no dialog shows");
            Thread.sleep(30);
        }
        // A dialog shown off the event thread resets its value when its shown event arrives: let
        // that event pass before a button is pressed.
        Thread.sleep(200);
        JOptionPane pane = find(d, JOptionPane.class);
        String message = String.valueOf(pane.getMessage());
        edt(() -> {
            if (button.startsWith("=")) find(pane, JTextField.class).setText(button.substring(1));
            String label = button.startsWith("=") ? "OK" : button;
            for (JButton b : all(pane, JButton.class)) if (label.equals(b.getText())) b.doClick();
        });
        while (d.isShowing()) Thread.sleep(20);
        return message;
    }

    static <T extends Component> T find(Container c, Class<T> type) {
        List<T> found = all(c, type);
        return found.isEmpty() ? null : found.get(0);
    }

    static <T extends Component> List<T> all(Container c, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component k : c.getComponents()) {
            if (type.isInstance(k)) found.add(type.cast(k));
            if (k instanceof Container) found.addAll(all((Container) k, type));
        }
        return found;
    }

    static void edt(Runnable r) throws Exception {
        if (EventQueue.isDispatchThread()) r.run();
        else EventQueue.invokeAndWait(r);
    }

    /** Opens the wizard as Iinst.main does without arguments. */
    static Iinst open() throws Exception {
        Iinst[] i = new Iinst[1];
        edt(() -> { i[0] = new Iinst(new String[0]); i[0].frame.setVisible(true); });
        return i[0];
    }

    /** Presses a button as the user does; the answer tells when its action has ended. */
    static BooleanSupplier press(AbstractButton b) {
        AtomicBoolean done = new AtomicBoolean();
        EventQueue.invokeLater(() -> { try { b.doClick(); } finally { done.set(true); } });
        return done::get;
    }

    /** Presses Next, answering the dialogs it shows; returns their messages. */
    static List<String> next(Iinst i, String... answers) throws Exception {
        return answerUntil(press(i.nextButton), answers);
    }

    /** Presses Next, which must show no dialog and lead to card. */
    static void go(Iinst i, String card) throws Exception {
        assertEquals(List.of(), next(i));
        assertEquals(card, i.currentCard);
    }

    static void host(Iinst i, String host, String user, String pass, String workLib) throws Exception {
        edt(() -> {
            i.hostField.setText(host);
            i.userField.setText(user);
            i.passwordField.setText(pass);
            i.workLibField.setText(workLib);
        });
    }

    /** Presses Next on Start installation and answers dialogs until the installation has ended. */
    static List<String> finish(Iinst i, String... answers) throws Exception {
        BooleanSupplier pressed = press(i.nextButton);
        return answerUntil(() -> pressed.getAsBoolean() && !"Progress".equals(i.currentCard) && i.installTask == null, answers);
    }

    /** Runs Kit.main in a child JVM with the test class path; returns its exit code and output. */
    static String[] child(String... args) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList(ProcessHandle.current().info().command().orElse("java"), "-cp", System.getProperty("java.class.path"), Kit.class.getName()));
        command.addAll(Arrays.asList(args));
        Path out = Files.createTempFile("child", ".txt");
        Process p = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(out.toFile()).start();
        if (!p.waitFor(90, TimeUnit.SECONDS)) {
            p.destroyForcibly().waitFor();
            fail("child did not end: " + Files.readString(out));
        }
        return new String[] {Integer.toString(p.exitValue()), Files.readString(out)};
    }

    /** A child's user: prints and OKs each dialog, then runs the installer as java -jar does. */
    public static void main(String[] args) throws Exception {
        Thread user = new Thread(() -> {
            while (true) {
                try {
                    if (dialog() != null) System.out.println("DIALOG: " + answer("OK"));
                    Thread.sleep(50);
                } catch (Exception e) {
                    return;
                }
            }
        });
        user.setDaemon(true);
        user.start();
        Iinst.main(args);
    }
}
