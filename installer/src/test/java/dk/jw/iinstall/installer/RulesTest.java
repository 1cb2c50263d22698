/*
 * Tests of the rules and error paths beneath the installer's jobs: what each exists option does
 * when a target is already on the host, targets whose library or folder is missing, end and
 * licence commands, command-line and host-page checks, FTP sign-on failures, and TLS. Most rows
 * run InstallTask directly through Kit.install, which needs no packed script and answers dialogs
 * with the given strings, then OK. The remaining tests pack a package and drive the wizard.
 * Kit.result holds the task's integer; the rows expect 1 for a completed installation and 0 for a
 * terminated one.
 */
package dk.jw.iinstall.installer;

import static dk.jw.iinstall.installer.Kit.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dk.jw.iinstall.common.DistObject;
import dk.jw.iinstall.common.OneObject;
import dk.jw.tools.FtpSession;

import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** The rules and error paths the jobs rest on, against the host stand-in. */
class RulesTest {

    @BeforeEach
    void up() throws Exception {
        start(null, null);
    }

    @AfterEach
    void down() throws Exception {
        stop();
    }

    /** Each said message must contain the expected text at its place ("\n" for a line break). */
    static void says(List<String> said, String expected) {
        // Parts are split on ";" and matched by position, so "A;B" needs dialog 0 to contain A and
        // dialog 1 to contain B; extra dialogs after the last part are allowed.
        String[] parts = expected.split(";");
        assertTrue(said.size() >= parts.length, "dialogs: " + said);
        for (int n = 0; n < parts.length; n++) {
            // A CSV value holds a backslash followed by n; it becomes a real line break here to
            // match the dialog text.
            assertTrue(said.get(n).contains(parts[n].replace("\\n", "\n")), "dialog " + n + " says: " + said.get(n));
        }
    }

    /** Installs d, answering OK; checks the messages (none when expected is null), the result and the host. */
    static void installs(DistObject d, String expected, int outcome, String after) throws Exception {
        // No TLS, active mode and no answers, so every dialog is pressed OK.
        List<String> said = install(d, false, false);
        // An empty expected column reaches this method as null, meaning no dialog may appear.
        if (expected == null) assertEquals(List.of(), said);
        else says(said, expected);
        assertEquals(outcome, result);
        holds(after);
    }

    /**
     * Columns are kind, exists option, answers, expected messages, result and host checks; option
     * 0 terminates, 1 asks for a new name, and 2 replaces after an OK. In the LIB row with option
     * 2, OLD.PGM is gone because the whole library is replaced; in the MBR row, only M1 is
     * replaced and M2 keeps "keep".
     */
    @ParameterizedTest(name = "{0} exists, option {1}")
    @CsvSource(delimiter = '|', value = {
        "LIB|0||The library 'APPLIB' already exists.;Installation has been terminated|0|QSYS.LIB/APPLIB.LIB/OLD.PGM=old;!QSYS.LIB/APPLIB.LIB/NEW.PGM",
        "LIB|1|=applib2|The library 'APPLIB' already exists.\\n\\nEnter a new name for it:|1|QSYS.LIB/APPLIB.LIB/OLD.PGM=old;QSYS.LIB/APPLIB2.LIB/NEW.PGM=new",
        "LIB|2|OK|The library 'APPLIB' already exists on the host.|1|!QSYS.LIB/APPLIB.LIB/OLD.PGM;QSYS.LIB/APPLIB.LIB/NEW.PGM=new",
        "PGM|0||The object 'APPLIB/PGM1 TYPE(*PGM)' already exists.;Installation has been terminated|0|QSYS.LIB/APPLIB.LIB/PGM1.PGM=old",
        "PGM|1|=APPLIB2|The library 'APPLIB' already contains the object 'PGM1 TYPE(*PGM)'.\\n\\nEnter a new library (will be created if it does not exist)|1|QSYS.LIB/APPLIB.LIB/PGM1.PGM=old;QSYS.LIB/APPLIB2.LIB/PGM1.PGM=new",
        "PGM|2|OK|The object 'APPLIB/PGM1 TYPE(*PGM)' already exists on the host.|1|QSYS.LIB/APPLIB.LIB/PGM1.PGM=new",
        "PF|2|OK|The object 'APPLIB/DATA TYPE(*FILE)' already exists on the host.;have these *LF build over it:\\n\\nAPPLIB/LF1|1|QSYS.LIB/APPLIB.LIB/DATA.FILE/DATA.MBR=new;!QSYS.LIB/APPLIB.LIB/LF1.FILE",
        "MBR|0||The file member 'APPLIB/SRC MBR(M1)' already exists.;Installation has been terminated|0|QSYS.LIB/APPLIB.LIB/SRC.FILE/M1.MBR=old",
        "MBR|1|=APPLIB2|already contains the object 'SRC TYPE(*FILE)'|1|QSYS.LIB/APPLIB.LIB/SRC.FILE/M1.MBR=old;QSYS.LIB/APPLIB2.LIB/SRC.FILE/M1.MBR=new",
        "MBR|2|OK|The file member 'APPLIB/SRC(M1)' already exists on the host.|1|QSYS.LIB/APPLIB.LIB/SRC.FILE/M1.MBR=new;QSYS.LIB/APPLIB.LIB/SRC.FILE/M2.MBR=keep",
        "FLR|0||The folder:\\n\\n/home/app\\n\\nAlready exists.;Installation has been terminated|0|home/app/old.txt=old;!home/app/new.txt",
        "FLR|1|=app2|already exists in path:\\n\\n/home/\\n\\nEnter a new name for it:|1|home/app/old.txt=old;home/app2/new.txt=new",
        "FLR|2|OK|The folder:\\n\\n/home/app\\n\\nAlready exists on the host.|1|!home/app/old.txt;home/app/new.txt=new",
        "IFS|0||The object:\\n\\n/home/app/cfg.ini\\n\\nAlready exists.;Installation has been terminated|0|home/app/cfg.ini=old",
        "IFS|1|=app2|already contains an object called 'cfg.ini'|1|home/app/cfg.ini=old;home/app2/cfg.ini=new",
        "IFS|2|OK|The object:\\n\\n/home/app/cfg.ini\\n\\nAlready exists on the host.|1|home/app/cfg.ini=new",
    })
    void existsOptions(String kind, int option, String answers, String expected, int outcome, String after) throws Exception {
        DistObject d = dist("Exists");
        switch (kind) {
            case "LIB":
                add(d, 1, obj(OneObject.IFSFOLDER, "/QSYS.LIB/APPLIB.LIB", null, option, false), "QSYS.LIB/APPLIB.LIB/", "QSYS.LIB/APPLIB.LIB/NEW.PGM=new");
                put("QSYS.LIB/APPLIB.LIB/OLD.PGM=old");
                break;
            case "PGM":
                add(d, 1, obj(OneObject.IFSFILE, "/QSYS.LIB/APPLIB.LIB/PGM1.PGM", null, option, true), "QSYS.LIB/APPLIB.LIB/PGM1.PGM=new");
                put("QSYS.LIB/APPLIB.LIB/PGM1.PGM=old");
                break;
            case "PF":
                add(d, 1, obj(OneObject.IFSFILE, "/QSYS.LIB/APPLIB.LIB/DATA.FILE", null, option, true), "QSYS.LIB/APPLIB.LIB/DATA.FILE/", "QSYS.LIB/APPLIB.LIB/DATA.FILE/DATA.MBR=new");
                // The BASEDON entry makes LF1 a logical file over APPLIB/DATA; replacing DATA
                // lists LF1 in the second dialog and removes it.
                put("QSYS.LIB/APPLIB.LIB/DATA.FILE/DATA.MBR=old", "QSYS.LIB/APPLIB.LIB/LF1.FILE/BASEDON=APPLIB/DATA");
                break;
            case "MBR":
                add(d, 1, obj(OneObject.IFSFILE, "/QSYS.LIB/APPLIB.LIB/SRC.FILE/M1.MBR", null, option, true), "QSYS.LIB/APPLIB.LIB/SRC.FILE/M1.MBR=new");
                put("QSYS.LIB/APPLIB.LIB/SRC.FILE/M1.MBR=old", "QSYS.LIB/APPLIB.LIB/SRC.FILE/M2.MBR=keep");
                break;
            case "FLR":
                add(d, 1, obj(OneObject.IFSFOLDER, "/home/app", null, option, false), "home/app/", "home/app/new.txt=new");
                put("home/app/old.txt=old");
                break;
            default:
                add(d, 1, obj(OneObject.IFSFILE, "/home/app/cfg.ini", null, option, true), "home/app/cfg.ini=new");
                put("home/app/cfg.ini=old");
        }
        // Answers split on ",", one per dialog in order; "=applib2" types the name and presses OK,
        // and an empty column gives none.
        List<String> said = install(d, false, false, answers == null ? new String[0] : answers.split(","));
        says(said, expected);
        assertEquals(outcome, result, said.toString());
        // Each ";"-separated check is passed to holds separately.
        holds(after.split(";"));
    }

    /**
     * When create is true, the missing library or folder is made; when false, the installation
     * stops and nothing is left behind.
     */
    @ParameterizedTest(name = "{0} create {1}")
    @CsvSource(delimiter = '|', value = {
        "/QSYS.LIB/NEWLIB.LIB/PGM1.PGM|true||1|QSYS.LIB/NEWLIB.LIB/PGM1.PGM=new",
        "/QSYS.LIB/NEWLIB.LIB/PGM1.PGM|false|The library 'NEWLIB' does not exist. The object cannot be installed.;Installation has been terminated|0|!QSYS.LIB/NEWLIB.LIB",
        "/home/newdir/a.txt|true||1|home/newdir/a.txt=new",
        "/home/newdir/a.txt|false|The folder\\n\\n/home/newdir\\n\\ndoes not exist.;Installation has been terminated|0|!home/newdir",
    })
    void createTargetLibraryAndFolder(String path, boolean create, String expected, int outcome, String after) throws Exception {
        put("home/");
        DistObject d = dist("Create");
        // The save-file entry is the path without its leading slash, so "/home/newdir/a.txt"
        // becomes "home/newdir/a.txt=new".
        add(d, 1, obj(OneObject.IFSFILE, path, null, OneObject.IFSEXISTSTOP, create), path.substring(1) + "=new");
        installs(d, expected, outcome, after);
    }

    /**
     * In the first row, %INSTLIB% becomes APPLIB and the quoted value keeps its space. In the
     * second, the command fails with CPF2105 and the result is 0, yet the program installed before
     * the command stays on the host.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
        "CRTDTAARA DTAARA(%INSTLIB%/DONE) VALUE('a b')||1|QSYS.LIB/APPLIB.LIB/DONE.DTAARA=a b",
        "DLTDTAARA DTAARA(%INSTLIB%/NONE)|An error occured while executing Command To Run At End on host:\\n\\nCPF2105|0|QSYS.LIB/APPLIB.LIB/PGM1.PGM=new",
    })
    void endCommandRunsInTheInstalledLibrary(String command, String expected, int outcome, String after) throws Exception {
        DistObject d = dist("End");
        add(d, 1, obj(OneObject.IFSFILE, "/QSYS.LIB/APPLIB.LIB/PGM1.PGM", null, OneObject.IFSEXISTSTOP, true), "QSYS.LIB/APPLIB.LIB/PGM1.PGM=new");
        d.setAskForEndCmdToRun(true);
        d.setEndCmdToRun(command);
        installs(d, expected, outcome, after);
    }

    /**
     * Each row pairs an object type number with a path under APPLIB, and the same save file is
     * used for both rows.
     */
    @ParameterizedTest
    @CsvSource({"0,/QSYS.LIB/APPLIB.LIB", "1,/QSYS.LIB/APPLIB.LIB/NEW.PGM"})
    void endCommandRunsInTheLibraryInstalledUnderANewName(int type, String path) throws Exception {
        DistObject d = dist("End");
        add(d, 1, obj(type, path, null, OneObject.IFSEXISTCHANGENAME, true), "QSYS.LIB/APPLIB.LIB/", "QSYS.LIB/APPLIB.LIB/NEW.PGM=new");
        // An existing NEW.PGM triggers the new-name prompt in both rows, answered with APPLIB2.
        put("QSYS.LIB/APPLIB.LIB/NEW.PGM=old");
        d.setAskForEndCmdToRun(true);
        d.setEndCmdToRun("CRTDTAARA DTAARA(%INSTLIB%/DONE)");
        install(d, false, false, "=APPLIB2");
        assertEquals(1, result);
        // %INSTLIB% follows the name given at the prompt, not the packaged library.
        holds("QSYS.LIB/APPLIB2.LIB/DONE.DTAARA", "!QSYS.LIB/APPLIB.LIB/DONE.DTAARA");
    }

    @Test
    void licenceCodeLengthTypeAndCommand() throws Exception {
        DistObject d = JobsTest.simple();
        d.setAskForLicenseCode(true);
        d.setLicenseCodeProgram("DLTDTAARA DTAARA(%INSTLIB%/%LICCODE%)");
        pack(d);
        Iinst i = open();
        JobsTest.toHost(i);
        go(i, "Start installation");
        assertEquals(List.of(), finish(i));
        assertEquals("License code", i.currentCard);
        // Each rule is type, length, typed text and expected field text. "a1g2Bz3f9" keeps only
        // hex digits, uppercased, up to 6, which gives "A12B3F". "1a2b345" keeps digits up to 4,
        // which gives "1234".
        Object[][] rules = {
            {DistObject.LICTYPEHEX, 6, "a1g2Bz3f9", "A12B3F"},
            {DistObject.LICTYPEDEC, 4, "1a2b345", "1234"},
        };
        for (Object[] rule : rules) {
            // Set on the live dist object; the field's filter reads them as each key is typed.
            i.dist.setLicenseCodeType((Integer) rule[0]);
            i.dist.setLicenseCodeLen((Integer) rule[1]);
            edt(() -> {
                i.licenseField.setText("");
                for (char c : ((String) rule[2]).toCharArray()) i.licenseField.dispatchEvent(new KeyEvent(i.licenseField, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
            });
            assertEquals(rule[3], i.licenseField.getText());
        }
        edt(() -> i.licenseField.setText(""));
        assertEquals(List.of("You must enter a License Code"), next(i));
        assertEquals("License code", i.currentCard);
        edt(() -> i.licenseField.setText("LIC"));
        // The code LIC becomes DLTDTAARA PAYLIB/LIC, which the host rejects, so the wizard ends on
        // Installation failed.
        says(next(i), "An error occurred during execution of command to install Licence Code:\\n\\n550 CPF2105: Object LIC in PAYLIB type *DTAARA not found.");
        assertEquals("Installation failed", i.currentCard);
    }

    /**
     * Each line breaks one rule: ASP 17 is above 16, a work library of 11 characters exceeds 10,
     * an option is unknown, the host or user is missing, or the password is wrong.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
        "/HOST:127.0.0.1 /USERID:INSTUSR /PASSWORD:secret /RSTASP:17|Value passed to /RSTASP command line option is invalid:\\n\\n/RSTASP:17\\n\\nMust be: *SAVASP, 1 - 16.",
        "/HOST:127.0.0.1 /USERID:INSTUSR /PASSWORD:secret /PASV:yes|Value passed to /PASV command line option is invalid:\\n\\n/PASV:yes",
        "/HOST:127.0.0.1 /USERID:INSTUSR /PASSWORD:secret /TLSSSL:2|Value passed to /TLSSSL command line option is invalid",
        "/HOST:127.0.0.1 /USERID:INSTUSR /PASSWORD:secret /WORKLIB:ABCDEFGHIJK|must be 1 to 10 chars:\\n\\n/WORKLIB:ABCDEFGHIJK",
        "/HOST:127.0.0.1 /USERID:INSTUSR /PASSWORD:secret /SILENT|Invalid option given on the command line:\\n\\n/SILENT",
        "/USERID:INSTUSR /PASSWORD:secret|A commandline options is missing:\\n\\nHost name",
        "/HOST:127.0.0.1 /PASSWORD:secret|A commandline options is missing:\\n\\nUser Id",
        "/HOST:127.0.0.1 /USERID:INSTUSR /PASSWORD:wrong|Could not logon FTP server",
    })
    void commandLineOptionErrors(String line, String expected) throws Exception {
        pack(JobsTest.simple());
        Iinst i = open();
        AtomicReference<Boolean> ok = new AtomicReference<>();
        // invokeLater because the checks show modal dialogs; ok stays null until checkCommandLine
        // returns.
        EventQueue.invokeLater(() -> ok.set(i.checkCommandLine(i, line.split(" "))));
        says(answerUntil(() -> ok.get() != null), expected);
        assertFalse(ok.get());
        // A rejected command line must not start the installation.
        assertFalse(i.started);
    }

    /**
     * '' in CsvSource gives an empty string; two spaces count as empty, and lowercase qtemp is
     * still rejected.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
        "''|INSTUSR|secret|QGPL|You must enter a host name or IP address",
        "127.0.0.1|''|secret|QGPL|You must enter a user name",
        "127.0.0.1|INSTUSR|''|QGPL|You must enter a password",
        "127.0.0.1|INSTUSR|secret|'  '|You must enter a work library, e.g. QGPL",
        "127.0.0.1|INSTUSR|secret|qtemp|The work library cannot be QTEMP",
        "127.0.0.1|INSTUSR|wrong|QGPL|Could not logon FTP server",
    })
    void hostPageFieldChecks(String host, String user, String pass, String workLib, String expected) throws Exception {
        pack(JobsTest.simple());
        Iinst i = open();
        go(i, "Installation type");
        go(i, "Host information");
        host(i, host, user, pass, workLib);
        says(next(i), expected);
        assertEquals("Host information", i.currentCard);
    }

    @Test
    void aSessionThatFailsToSignOnIsNotOpenAfterAnEarlierOne() throws Exception {
        FtpSession session = new FtpSession(Logger.getLogger("test"), "Test");
        assertTrue(session.connect(false, false, "127.0.0.1", USER, PASS));
        AtomicReference<Boolean> ok = new AtomicReference<>();
        // The failing connect runs on its own thread because its dialog is modal; it must return
        // false even though the same session signed on before.
        new Thread(() -> ok.set(session.connect(false, false, "127.0.0.1", USER, "wrong"))).start();
        says(answerUntil(() -> ok.get() != null), "Could not logon FTP server");
        assertFalse(ok.get());
    }

    @Test
    void aWorkLibraryThatDoesNotExistStopsTheInstallation() throws Exception {
        pack(JobsTest.simple());
        Iinst i = open();
        go(i, "Installation type");
        go(i, "Host information");
        host(i, "127.0.0.1", USER, PASS, "NOLIB");
        // The host page accepts NOLIB without a dialog; the missing library only fails once the
        // installation runs.
        go(i, "Start installation");
        says(finish(i), "Could not build a savefile on IBM i.");
        assertEquals("Installation failed", i.currentCard);
    }

    @Test
    void tlsSignsOnAndInstalls() throws Exception {
        Path store = Files.createTempDirectory("tls").resolve("host.p12");
        Process keytool = new ProcessBuilder("keytool", "-genkeypair", "-alias", "host", "-keyalg", "RSA", "-dname", "CN=127.0.0.1",
                "-validity", "2", "-storetype", "PKCS12", "-keystore", store.toString(), "-storepass", "changeit").redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        assertEquals(0, keytool.waitFor());
        System.setProperty("javax.net.ssl.trustStore", store.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        // The plain host from up() is stopped and started again with the keystore so that it
        // accepts TLS.
        stop();
        start(store, "changeit");
        DistObject d = dist("Secure");
        add(d, 1, obj(OneObject.IFSFILE, "/QSYS.LIB/APPLIB.LIB/PGM1.PGM", null, OneObject.IFSEXISTSTOP, true), "QSYS.LIB/APPLIB.LIB/PGM1.PGM=new");
        pack(d);
        Iinst i = open();
        go(i, "Installation type");
        go(i, "Host information");
        host(i, "127.0.0.1", USER, PASS, "QGPL");
        edt(() -> i.tlsCheck.setSelected(true));
        go(i, "Start installation");
        assertEquals(List.of(), finish(i));
        assertEquals("Finish", i.currentCard);
        holds("QSYS.LIB/APPLIB.LIB/PGM1.PGM=new");
        // The program is deleted so the direct InstallTask run, with TLS and passive mode, can
        // install it again without an exists dialog.
        Files.delete(root.resolve("QSYS.LIB/APPLIB.LIB/PGM1.PGM"));
        assertEquals(List.of(), install(d, true, true));
        assertEquals(1, result);
        holds("QSYS.LIB/APPLIB.LIB/PGM1.PGM=new");
    }
}
