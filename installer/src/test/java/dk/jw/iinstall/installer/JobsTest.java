/*
 * End-to-end tests that run each installer job the way a user does: through the Iinst wizard on
 * the event thread, or in a child JVM through Kit.main, against the FTP host that Kit serves from
 * a temporary root folder. Each test builds a DistObject with Kit.dist and Kit.add, writes it with
 * pack, then opens the wizard or starts a child, and finally checks the host's files with holds.
 * pack must come before open or child, because the installer reads iinstall.dist from the data
 * folder that start empties. Kit.go fails on any dialog, while answerUntil answers and returns
 * them.
 */
package dk.jw.iinstall.installer;

import static dk.jw.iinstall.installer.Kit.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import dk.jw.iinstall.common.DistObject;
import dk.jw.iinstall.common.OneObject;

import java.awt.Desktop;
import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** One test a job of the installer, run as the user runs it against the host stand-in. */
class JobsTest {

    @BeforeEach
    void up() throws Exception {
        // No keystore is passed, so the host serves plain FTP; start also empties the data folder
        // so that each test packs its own package.
        start(null, null);
    }

    @AfterEach
    void down() throws Exception {
        // Disposes every window before stopping the host, so no wizard or dialog is left over from
        // one test and port 21 is free for the next start.
        stop();
    }

    /** A package of one IFS file and one program, with the log file beside the installer's code. */
    static DistObject simple() throws Exception {
        // Both objects go into group 1 and become the save files g1o1.savf and g1o2.savf, each a
        // zip whose entry text is what holds later expects on the host.
        DistObject d = dist("Payroll");
        add(d, 1, obj(OneObject.IFSFILE, "/home/pay/pay.ini", null, OneObject.IFSEXISTSTOP, true), "home/pay/pay.ini=pay");
        // The program sits in library PAYLIB; the licence tests show %INSTLIB% resolving to PAYLIB
        // for this package.
        add(d, 1, obj(OneObject.IFSFILE, "/QSYS.LIB/PAYLIB.LIB/PAY.PGM", null, OneObject.IFSEXISTSTOP, true), "QSYS.LIB/PAYLIB.LIB/PAY.PGM=CALL PAY");
        return d;
    }

    static Path log() throws Exception {
        // The class-folder URI path loses its trailing slash before ".log" is appended, so
        // "/x/classes/" gives "/x/classes.log", a file beside the installer's code rather than
        // inside it.
        return Paths.get(Iinst.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath().replaceAll("/$", "") + ".log");
    }

    static void toHost(Iinst i) throws Exception {
        // simple() has no welcome or licence text, so one Next goes from Welcome straight to
        // Installation type.
        go(i, "Installation type");
        go(i, "Host information");
        host(i, "127.0.0.1", USER, PASS, "QGPL");
    }

    static void type(JTextField f, String keys) throws Exception {
        // Sends one KEY_TYPED event per character so the field's typing filter runs; setText would
        // bypass it.
        edt(() -> keys.chars().forEach(c -> f.dispatchEvent(new KeyEvent(f, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, (char) c))));
    }

    @Test
    void startShowsTheScriptAndAJarWithoutOneExits9() throws Exception {
        DistObject d = simple();
        d.setIncludeWelcomeText(true);
        d.setWelcomeText("Hello payroll");
        d.setIncludeLicenseAgreementText(true);
        d.setLicenseAgreementText("Pay us");
        pack(d);
        Iinst i = open();
        assertEquals("Payroll - iInstall Reborn Installer", i.frame.getTitle());
        // Labels and text components are joined with "|" so that one contains check covers the
        // welcome line, the welcome text and the licence text wherever each is shown.
        String texts = all(i.frame.getContentPane(), JLabel.class).stream().map(JLabel::getText).collect(Collectors.joining("|"))
                + all(i.frame.getContentPane(), JTextComponent.class).stream().map(JTextComponent::getText).collect(Collectors.joining("|"));
        assertTrue(texts.contains("Welcome to the Payroll installation assistant") && texts.contains("Hello payroll") && texts.contains("Pay us"), texts);

        // With the script gone but the save files still present, the child must stop; Kit.main
        // prints each dialog as "DIALOG: " plus its message and presses OK.
        Files.delete(data().resolve("iinstall.dist"));
        String[] run = child();
        // The child's output is the failure message, so a wrong exit code shows what the installer
        // printed.
        assertEquals("9", run[0], run[1]);
        assertTrue(run[1].contains("DIALOG: The installation package does not contain an installation script."), run[1]);
    }

    @Test
    void wizardWalksEveryPageAndInstallsTheChosenGroup() throws Exception {
        DistObject d = dist("Two");
        d.setIncludeWelcomeText(true);
        d.setWelcomeText("Hi");
        d.setIncludeLicenseAgreementText(true);
        d.setLicenseAgreementText("Terms");
        d.setIncludeFinishText(true);
        d.setFinishText("Bye");
        add(d, 1, obj(OneObject.IFSFILE, "/home/one/a.txt", null, OneObject.IFSEXISTSTOP, true), "home/one/a.txt=one");
        add(d, 2, obj(OneObject.IFSFILE, "/QSYS.LIB/TWO.LIB/B.PGM", null, OneObject.IFSEXISTSTOP, true), "QSYS.LIB/TWO.LIB/B.PGM=two");
        pack(d);
        Iinst i = open();
        assertEquals("Welcome", i.currentCard);
        // Back is disabled on the first card.
        assertFalse(i.backButton.isEnabled());
        go(i, "Welcome text");
        go(i, "License agreement");
        // Next stays disabled on the licence card until the accept box is checked.
        assertFalse(i.nextButton.isEnabled());
        edt(() -> i.acceptCheck.setSelected(true));
        assertTrue(i.nextButton.isEnabled());
        go(i, "Installation type");
        // press runs Back through invokeLater, and answerUntil waits for that action to end before
        // the card is read.
        answerUntil(press(i.backButton));
        assertEquals("License agreement", i.currentCard);
        go(i, "Installation type");
        edt(() -> i.specialRadio.setSelected(true));
        // The card name is spelled exactly as the installer spells it.
        go(i, "Special installtion");
        DefaultListModel groups = (DefaultListModel) i.groupList.getModel();
        edt(() -> { ((JCheckBox) groups.get(0)).setSelected(false); ((JCheckBox) groups.get(1)).setSelected(false); });
        // With both groups unchecked, Next shows this message and the wizard stays on the same
        // card.
        assertEquals(List.of("At least one selection must be made in order to install."), next(i));
        assertEquals("Special installtion", i.currentCard);
        edt(() -> ((JCheckBox) groups.get(1)).setSelected(true));
        go(i, "Host information");
        assertEquals("QGPL", i.workLibField.getText());
        host(i, "127.0.0.1", USER, PASS, "QGPL");
        // Checking the ASP box adds the Restore parameters card between Host information and Start
        // installation.
        edt(() -> i.restoreAspCheck.setSelected(true));
        go(i, "Restore parameters");
        edt(() -> i.aspCombo.setSelectedItem("2"));
        go(i, "Start installation");
        assertEquals(List.of(), finish(i));
        // A package with finish text shows that card before Finish; without it, the wizard goes
        // straight to Finish.
        assertEquals("Finish text", i.currentCard);
        go(i, "Finish");
        assertFalse(i.nextButton.isEnabled());
        // Only group 2 is installed, and the work library holds no IIRI1.FILE after the run.
        holds("QSYS.LIB/TWO.LIB/B.PGM=two", "!home/one", "!QSYS.LIB/QGPL.LIB/IIRI1.FILE");
    }

    @Test
    void hostCheckSignsOnInPassiveModeWithAWorkLibrary() throws Exception {
        // The WRKLIB library folder must exist, since a work library that is missing fails the
        // installation (see RulesTest).
        put("QSYS.LIB/WRKLIB.LIB/");
        pack(simple());
        Iinst i = open();
        toHost(i);
        host(i, "127.0.0.1", USER, PASS, "WRKLIB");
        edt(() -> i.passiveCheck.setSelected(true));
        go(i, "Start installation");
        assertEquals(List.of(), finish(i));
        assertEquals("Finish", i.currentCard);
        holds("home/pay/pay.ini=pay", "QSYS.LIB/PAYLIB.LIB/PAY.PGM=CALL PAY", "!QSYS.LIB/WRKLIB.LIB/IIRI1.FILE");
    }

    @Test
    void installsEveryKindWithInstallNamesAspAndEndCommand() throws Exception {
        DistObject d = dist("All");
        // A non-null alternate name makes obj set altPath, so the folder arrives as /home/app2 and
        // /home/app is never made.
        add(d, 1, obj(OneObject.IFSFOLDER, "/home/app", "app2", OneObject.IFSEXISTSTOP, false), "home/app/", "home/app/cfg.ini=cfg");
        add(d, 1, obj(OneObject.IFSFILE, "/home/doc/readme.txt", null, OneObject.IFSEXISTSTOP, true), "home/doc/readme.txt=read");
        add(d, 1, obj(OneObject.IFSFILE, "/QSYS.LIB/APPLIB.LIB/SRC.FILE/M1.MBR", null, OneObject.IFSEXISTSTOP, true), "QSYS.LIB/APPLIB.LIB/SRC.FILE/M1.MBR=m1");
        add(d, 2, obj(OneObject.IFSFILE, "/QSYS.LIB/APPLIB.LIB/PGM1.PGM", null, OneObject.IFSEXISTSTOP, true), "QSYS.LIB/APPLIB.LIB/PGM1.PGM=pgm");
        // The library is renamed TOOLSX; the holds below show the names uppercased and %INSTLIB%
        // in the end command resolving to TOOLSX.
        add(d, 2, obj(OneObject.IFSFOLDER, "/QSYS.LIB/TOOLS.LIB", "toolsx", OneObject.IFSEXISTSTOP, false), "QSYS.LIB/TOOLS.LIB/", "QSYS.LIB/TOOLS.LIB/T.PGM=t");
        d.setAskForEndCmdToRun(true);
        d.setEndCmdToRun("CRTDTAARA DTAARA(%INSTLIB%/DONE) VALUE(OK)");
        pack(d);
        put("home/");
        Iinst i = open();
        toHost(i);
        edt(() -> i.restoreAspCheck.setSelected(true));
        go(i, "Restore parameters");
        edt(() -> i.aspCombo.setSelectedItem("3"));
        go(i, "Start installation");
        assertEquals(List.of(), finish(i));
        assertEquals("Finish", i.currentCard);
        holds("home/app2/cfg.ini=cfg", "!home/app", "home/doc/readme.txt=read", "QSYS.LIB/APPLIB.LIB/SRC.FILE/M1.MBR=m1",
                "QSYS.LIB/APPLIB.LIB/PGM1.PGM=pgm", "QSYS.LIB/TOOLSX.LIB/T.PGM=t", "!QSYS.LIB/TOOLS.LIB",
                "QSYS.LIB/TOOLSX.LIB/DONE.DTAARA=OK", "!QSYS.LIB/QGPL.LIB/IIRI1.FILE");
    }

    @Test
    void licenceCodeIsTypedAndPassedToTheLicenceCommand() throws Exception {
        DistObject d = simple();
        d.setAskForLicenseCode(true);
        d.setLicenseCodeLen(8);
        d.setLicenseCodeType(DistObject.LICTYPECHAR);
        d.setLicenseCodeProgram("CRTDTAARA DTAARA(%INSTLIB%/LICENSE) VALUE('%LICCODE%')");
        pack(d);
        Iinst i = open();
        toHost(i);
        go(i, "Start installation");
        assertEquals(List.of(), finish(i));
        // The licence code page comes after the installation has run, not before it.
        assertEquals("License code", i.currentCard);
        type(i.licenseField, "Ab12-xyZ99");
        // The length limit of 8 cuts the ten typed characters to "Ab12-xyZ"; the hyphen and mixed
        // case pass the character type.
        assertEquals("Ab12-xyZ", i.licenseField.getText());
        go(i, "Finish");
        // holds trims the data area text, so the quotes in VALUE('%LICCODE%') leave just the code.
        holds("QSYS.LIB/PAYLIB.LIB/LICENSE.DTAARA=Ab12-xyZ");
    }

    @Test
    void commandLineInstallsEverythingAndExits() throws Exception {
        put("QSYS.LIB/WRKLIB.LIB/");
        pack(simple());
        // Every wizard choice is given as an option; no "DIALOG" line in the output proves nothing
        // was asked.
        String[] run = child("/HOST:127.0.0.1", "/USERID:" + USER, "/PASSWORD:" + PASS, "/PASV:on", "/TLSSSL:0", "/RSTASP:1", "/WORKLIB:wrklib");
        assertEquals("0", run[0], run[1]);
        assertFalse(run[1].contains("DIALOG"), run[1]);
        holds("home/pay/pay.ini=pay", "QSYS.LIB/PAYLIB.LIB/PAY.PGM=CALL PAY", "!QSYS.LIB/WRKLIB.LIB/IIRI1.FILE");
    }

    @Test
    void logFileIsWrittenBesideTheInstaller() throws Exception {
        pack(simple());
        Files.deleteIfExists(log());
        String[] run = child("/HOST:127.0.0.1", "/USERID:" + USER, "/PASSWORD:" + PASS, "/LOG");
        assertEquals("0", run[0], run[1]);
        String text = Files.readString(log());
        // The six-character password is logged as ten asterisks, so the log reveals neither the
        // password nor its length.
        assertTrue(text.contains("Commandline: /HOST:127.0.0.1 /USERID:" + USER + " /PASSWORD:********** /LOG") && !text.contains(PASS), text);

        Files.delete(log());
        // start empties the data folder, so the package is packed again before the wizard opens.
        stop();
        start(null, null);
        pack(simple());
        Iinst i = open();
        toHost(i);
        edt(() -> i.logCheck.setSelected(true));
        go(i, "Start installation");
        assertEquals(List.of(), finish(i));
        // The handler is removed and closed on the event thread so its output is flushed before
        // the file is read.
        edt(() -> { i.logger.removeHandler(i.fileHandler); i.fileHandler.close(); });
        text = Files.readString(log());
        assertTrue(text.contains("Log created.") && text.contains("Run install") && text.contains("Installation done. Count: 1"), text);
    }

    @Test
    void helpButtonAndLinkOpenTheirPages() throws Exception {
        // Runs only where browsing is unsupported; elsewhere a real browser would open.
        assumeFalse(Desktop.getDesktop().isSupported(Desktop.Action.BROWSE), "a browser would open");
        pack(simple());
        Iinst i = open();
        JButton help = all(i.frame.getContentPane(), JButton.class).stream().filter(b -> "Help".equals(b.getText())).findFirst().get();
        assertEquals(List.of("An error occurred when opening help:\n\nThe BROWSE action is not supported on the current platform!"), answerUntil(press(help)));
        JLabel link = all(i.frame.getContentPane(), JLabel.class).stream().filter(l -> l.getText().startsWith("(C)")).findFirst().get();
        // invokeLater rather than edt, because the click shows a modal dialog and invokeAndWait
        // would wait for it to close.
        EventQueue.invokeLater(() -> link.dispatchEvent(new MouseEvent(link, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
        assertTrue(answer("OK").contains("BROWSE action is not supported"));
    }

    @Test
    void closingTheWindowDuringAnInstallationAsksFirst() throws Exception {
        pack(simple());
        Iinst i = open();
        toHost(i);
        go(i, "Start installation");
        // Next starts the installation; the close event is then sent while that action may still
        // be running.
        BooleanSupplier pressed = press(i.nextButton);
        EventQueue.invokeLater(() -> i.frame.dispatchEvent(new WindowEvent(i.frame, WindowEvent.WINDOW_CLOSING)));
        assertEquals("Do you really want to cancel the installation?", answer("No"));
        // Waits until the Next action has ended and the task is cleared, answering any later
        // dialog with OK.
        assertEquals(List.of(), answerUntil(() -> pressed.getAsBoolean() && i.installTask == null));
        // Answering No leaves the frame undisposed and lets the installation reach Finish.
        assertTrue(i.frame.isDisplayable());
        assertEquals("Finish", i.currentCard);
    }
}
