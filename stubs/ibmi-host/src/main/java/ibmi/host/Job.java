/*
 * Stand-in for an IBM i host (not project code): the CL command interpreter of the test host in
 * stubs/ibmi-host. One Job serves one FTP session, as the IBM i FTP server runs one job per
 * session; its QTEMP library is a temporary folder of its own, dropped when the session ends.
 * Every result is computed from the files under ROOT: a library L is ROOT/QSYS.LIB/L.LIB, an
 * object O of type *T is L.LIB/O.T, a database file is a folder F.FILE holding members M.MBR.
 */
package ibmi.host;

import java.io.File;
import java.io.IOException;
import java.nio.charset.MalformedInputException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipException;

/** The job behind one FTP session: runs CL commands against ROOT. */
final class Job {

    /** One message: id and text, shown as "ID: text". */
    static final class Msg {
        /**
         * Imitates the CL command side of an IBM i host for tests. run parses a command to get its
         * name, then exec dispatches on that name to a handler that reads or changes folders and
         * files under ROOT. A Failure thrown anywhere along the way becomes a Result that is not
         * ok and carries its messages; any other exception becomes CPF9898. QTEMP is a temporary
         * folder created on first use and deleted by close. CALL feeds lines back into exec one
         * level deeper, and MAX_DEPTH bounds that nesting.
         */
        final String id;
        final String text;

        Msg(String id, String text) {
            this.id = id;
            this.text = text;
        }

        @Override
        public String toString() {
            return id + ": " + text;
        }
    }

    /** A command that did not end normally; helperList is the "**" list of IIRIHHCL, if any. */
    static final class Failure extends Exception {
        private static final long serialVersionUID = 1L;
        final List<Msg> msgs;
        final List<String> helperList;

        Failure(Msg... msgs) {
            this(List.of(msgs), null);
        }

        Failure(List<Msg> msgs, List<String> helperList) {
            super(msgs.isEmpty() ? "failed" : msgs.get(0).toString());
            this.msgs = msgs;
            this.helperList = helperList;
        }
    }

    /** The outcome of one command. */
    static final class Result {
        final String command;
        final boolean ok;
        final List<Msg> msgs;
        final List<String> helperList;

        Result(String command, boolean ok, List<Msg> msgs, List<String> helperList) {
            this.command = command;
            this.ok = ok;
            this.msgs = msgs;
            this.helperList = helperList;
        }
    }

    /** All jobs share ROOT, so commands run one at a time. */
    private static final Object LOCK = new Object();
    /**
     * The library list is fixed to these three libraries for every job. IBM i gives each job its
     * own list, with a system part, a current library and a user part, which can be changed while
     * the job runs.
     */
    private static final List<String> LIBL = List.of("QSYS", "QTEMP", "QGPL");
    private static final Pattern NAME = Pattern.compile("[A-Z$#@][A-Z0-9$#@_.]{0,9}");
    private static final Set<String> COMMANDS = Set.of("CHKOBJ", "CRTLIB", "DLTLIB", "CRTSAVF", "CRTDTAARA",
            "RMVM", "DSPOBJD", "SAVLIB", "SAVOBJ", "SAV", "RSTLIB", "RSTOBJ", "RST", "CHKOUT",
            "CHKIN", "MD", "RD", "RMVLNK", "ERASE", "CALL");
    private static final int MAX_DEPTH = 32;

    private final Path root;
    private final Path qsys;
    private Path qtemp;
    private final Set<Path> checkedOut = new HashSet<>();

    Job(Path root) {
        this.root = root;
        this.qsys = root.resolve("QSYS.LIB");
    }

    /** Runs one command, as RCMD does. */
    Result run(String command) {
        synchronized (LOCK) {
            String name = "";
            try {
                name = ClCommand.parse(command).name;
                exec(command, 0);
                return new Result(name, true, List.of(), null);
            } catch (Failure f) {
                return new Result(name, false, f.msgs, f.helperList);
            } catch (IOException | RuntimeException e) {
                return new Result(name, false, List.of(new Msg("CPF9898", "Error running " + name + ": " + e)), null);
            }
        }
    }

    /** Ends the job: QTEMP goes away. */
    void close() {
        synchronized (LOCK) {
            if (qtemp != null) {
                try {
                    deleteTree(qtemp);
                } catch (IOException e) {
                    // the temporary folder is left behind
                }
                qtemp = null;
            }
        }
    }

    // ------------------------------------------------------------------ dispatch

    private void exec(String command, int depth) throws Failure, IOException {
        if (depth > MAX_DEPTH) {
            throw new Failure(new Msg("CPF9898", "Programs call each other too deeply."));
        }
        ClCommand c = ClCommand.parse(command);
        switch (c.name) {
            case "CHKOBJ": chkobj(c); break;
            case "CRTLIB": crtlib(c); break;
            case "DLTLIB": dltlib(c); break;
            case "CRTSAVF": crtsavf(c); break;
            case "CRTDTAARA": crtdtaara(c); break;
            case "DLTF": dlt(c, "FILE"); break;
            case "DLTQRY": dlt(c, "QRYDFN"); break;
            case "DLTMOD": dlt(c, "MODULE"); break;
            case "RMVM": rmvm(c); break;
            case "DSPOBJD": dspobjd(c); break;
            case "SAVLIB": savlib(c); break;
            case "SAVOBJ": savobj(c); break;
            case "SAV": sav(c); break;
            case "RSTLIB": rstlib(c); break;
            case "RSTOBJ": rstobj(c); break;
            case "RST": rst(c); break;
            case "CHKOUT": chkout(c, true); break;
            case "CHKIN": chkout(c, false); break;
            case "MD": md(c); break;
            case "RD": rd(c); break;
            case "RMVLNK": case "ERASE": rmvlnk(c); break;
            case "CALL": call(c, depth); break;
            default:
                // Any other name starting with DLT is taken as a delete of objects whose extension
                // is the rest of the name, so DLTXYZ deletes *XYZ objects. IBM i has only the DLT
                // commands it defines, and rejects an unknown one with CPD0030.
                if (c.name.startsWith("DLT") && c.name.length() > 3) {
                    dlt(c, c.name.substring(3));
                } else {
                    throw new Failure(new Msg("CPD0030", "Command " + c.name + " in library *LIBL not found."),
                            new Msg("CPF0006", "Errors occurred in command."));
                }
        }
    }

    private boolean isCommand(String name) {
        return COMMANDS.contains(name) || (name.startsWith("DLT") && name.length() > 3)
                || Files.exists(qchild(qsys, name + ".CMD"));
    }

    // ------------------------------------------------------------------ objects

    private void chkobj(ClCommand c) throws Failure, IOException {
        String[] q = qual(req(c, "OBJ", 0));
        String type = req(c, "OBJTYPE", 1).toUpperCase();
        if (type.equals("*LIB")) {
            if (!q[0].equals("QSYS") && !q[0].startsWith("*")) {
                requireLib(q[0]);
                throw fail("CPF9801", "Object " + q[1] + " in library " + q[0] + " not found.");
            }
            if (!libExists(q[1])) {
                throw fail("CPF9801", "Object " + q[1] + " in library QSYS not found.");
            }
            return;
        }
        if (type.equals("*CMD") && (q[0].equals("QSYS") || q[0].startsWith("*")) && isCommand(q[1])) {
            return;
        }
        String lib = locate(q, ext(type));
        Path obj = lib == null ? null : qchild(libDir(lib), q[1] + "." + ext(type));
        if (obj == null || !Files.exists(obj)) {
            throw fail("CPF9801", "Object " + q[1] + " in library " + (lib == null ? q[0] : lib) + " not found.");
        }
        String mbr = c.arg("MBR", 2);
        if (mbr != null && !mbr.equalsIgnoreCase("*NONE")) {
            if (!type.equals("*FILE") || !Files.isDirectory(obj)) {
                throw fail("CPD2168", "MBR not allowed for file " + q[1] + " in library " + lib + ", which is not a database file.");
            }
            if (member(obj, mbr) == null) {
                throw fail("CPF9815", "Member " + mbr.toUpperCase() + " file " + q[1] + " in library " + lib + " not found.");
            }
        }
    }

    private void crtlib(ClCommand c) throws Failure, IOException {
        String lib = name(req(c, "LIB", 0), "LIB");
        if (libExists(lib)) {
            throw fail("CPF2111", "Library " + lib + " already exists.");
        }
        Files.createDirectories(libDir(lib));
    }

    private void dltlib(ClCommand c) throws Failure, IOException {
        String lib = req(c, "LIB", 0).toUpperCase();
        if (lib.equals("QSYS") || lib.equals("QTEMP")) {
            throw fail("CPF2113", "Cannot allocate library " + lib + ".");
        }
        if (!libExists(lib)) {
            throw fail("CPF2110", "Library " + lib + " not found.");
        }
        deleteTree(libDir(lib));
    }

    private void crtsavf(ClCommand c) throws Failure, IOException {
        String[] q = qual(req(c, "FILE", 0));
        String lib = createLib(q[0]);
        name(q[1], "FILE");
        Path f = qchild(requireLib(lib), q[1] + ".FILE");
        if (Files.exists(f)) {
            throw fail("CPF5813", "File " + q[1] + " in library " + lib + " already exists.");
        }
        SaveFile.create(f);
    }

    private void crtdtaara(ClCommand c) throws Failure, IOException {
        String[] q = qual(req(c, "DTAARA", 0));
        String lib = createLib(q[0]);
        name(q[1], "DTAARA");
        Path f = qchild(requireLib(lib), q[1] + ".DTAARA");
        if (Files.exists(f)) {
            throw fail("CPF1023", "Data area " + q[1] + " exists in " + lib + ".");
        }
        // Only VALUE is read here: TYPE and LEN are ignored, and the value is stored as plain
        // text. On IBM i, CRTDTAARA requires TYPE, and the data area holds typed data.
        String value = c.arg("VALUE", 3);
        Files.writeString(f, value == null ? "" : value);
    }

    /** DLTF, DLTPGM, DLTQRY, DLTMOD, DLTDTAARA, DLT<T>: deletes objects of type *ext. */
    private void dlt(ClCommand c, String ext) throws Failure, IOException {
        String first = c.firstArg();
        if (first == null) {
            throw missing(c.name);
        }
        String[] q = qual(first);
        List<String> libs = q[0].startsWith("*") ? LIBL : List.of(q[0]);
        boolean generic = q[1].endsWith("*");
        boolean deleted = false;
        for (String lib : libs) {
            Path dir = libDir(lib);
            if (!Files.isDirectory(dir)) {
                continue;
            }
            for (Path obj : list(dir)) {
                String[] ne = splitName(obj);
                if (ne[1].equalsIgnoreCase(ext) && matches(q[1], ne[0])) {
                    deleteTree(obj);
                    checkedOut.remove(obj);
                    deleted = true;
                }
            }
            if (deleted && !generic) {
                break;
            }
        }
        if (!deleted) {
            throw fail("CPF2105", "Object " + q[1] + " in " + q[0] + " type *" + ext + " not found.");
        }
    }

    private void rmvm(ClCommand c) throws Failure, IOException {
        String[] q = qual(req(c, "FILE", 0));
        String mbr = req(c, "MBR", 1).toUpperCase();
        String lib = locate(q, "FILE");
        Path file = lib == null ? null : qchild(libDir(lib), q[1] + ".FILE");
        List<Path> found = new ArrayList<>();
        if (file != null && Files.isDirectory(file)) {
            for (Path m : members(file)) {
                if (matches(mbr, splitName(m)[0])) {
                    found.add(m);
                }
            }
        }
        if (found.isEmpty()) {
            throw fail("CPF9815", "Member " + mbr + " file " + q[1] + " in library " + (lib == null ? q[0] : lib) + " not found.");
        }
        for (Path m : found) {
            Files.delete(m);
        }
    }

    private void dspobjd(ClCommand c) throws Failure, IOException {
        String[] q = qual(req(c, "OBJ", 0));
        List<String> types = texts(c.value("OBJTYPE", 1));
        List<String> libs;
        if (q[0].equals("*ALL") || q[0].equals("*ALLUSR")) {
            libs = new ArrayList<>(List.of("QSYS"));
            for (Path l : list(qsys)) {
                if (Files.isDirectory(l) && splitName(l)[1].equals("LIB")) {
                    libs.add(splitName(l)[0]);
                }
            }
        } else if (q[0].startsWith("*")) {
            libs = LIBL;
        } else {
            requireLib(q[0]);
            libs = List.of(q[0]);
        }
        DateTimeFormatter fmt = DateTimeFormatter.ofPattern("yyMMddHHmmss");
        List<String> records = new ArrayList<>();
        for (String lib : libs) {
            for (Path obj : list(libDir(lib))) {
                String[] ne = splitName(obj);
                if (ne[1].isEmpty() || !matches(q[1], ne[0])) {
                    continue;
                }
                if (!types.isEmpty() && !types.contains("*ALL") && !types.contains("*" + ne[1])) {
                    continue;
                }
                LocalDateTime t = LocalDateTime.ofInstant(Files.getLastModifiedTime(obj).toInstant(), ZoneId.systemDefault());
                // Each record holds only "1", a yyMMddHHmmss stamp taken from the file's
                // modification time in the system time zone, and the library and object names,
                // each padded to 10. This is far fewer fields than the QADSPOBJ record format that
                // IBM i writes.
                records.add("1" + fmt.format(t) + pad(lib, 10) + pad(ne[0], 10));
            }
        }
        if (records.isEmpty()) {
            throw fail("CPF2123", "No objects of specified name or type exist in library " + q[0] + ".");
        }
        String output = c.arg("OUTPUT", -1);
        // Without OUTPUT(*OUTFILE) nothing is written anywhere. On IBM i, the default OUTPUT(*)
        // shows or prints the descriptions.
        if (output == null || !output.equalsIgnoreCase("*OUTFILE")) {
            return;
        }
        String[] of = qual(req(c, "OUTFILE", -1));
        String ofLib = createLib(of[0]);
        Path file = qchild(requireLib(ofLib), of[1] + ".FILE");
        if (Files.exists(file) && !Files.isDirectory(file)) {
            throw fail("CPF3064", "Output file " + of[1] + " in " + ofLib + " is not a database file.");
        }
        Files.createDirectories(file);
        ClCommand.Val om = c.value("OUTMBR", -1);
        String mbr = om == null ? "*FIRST" : om.first().toUpperCase();
        boolean add = om != null && om.items().size() > 1 && "*ADD".equalsIgnoreCase(om.items().get(1).first());
        if (mbr.equals("*FIRST")) {
            Path first = member(file, "*FIRST");
            mbr = first == null ? of[1] : splitName(first)[0];
        }
        Path m = qchild(file, mbr + ".MBR");
        String text = records.stream().map(r -> r + "\n").collect(Collectors.joining());
        if (add && Files.exists(m)) {
            Files.writeString(m, text, java.nio.file.StandardOpenOption.APPEND);
        } else {
            Files.writeString(m, text);
        }
    }

    // ------------------------------------------------------------------ save and restore

    private void savlib(ClCommand c) throws Failure, IOException {
        Path savf = savf(c, 1);
        List<SaveFile.Item> items = new ArrayList<>();
        for (String lib : texts(req(c.value("LIB", 0), "LIB"))) {
            lib = lib.toUpperCase();
            Path dir = requireLib(lib);
            collect(dir, -1, savf, items);
        }
        SaveFile.write(savf, items);
    }

    private void savobj(ClCommand c) throws Failure, IOException {
        Path savf = savf(c, 2);
        List<String> names = texts(req(c.value("OBJ", 0), "OBJ"));
        List<String> libs = texts(req(c.value("LIB", 1), "LIB"));
        List<String> types = texts(c.value("OBJTYPE", 3));
        Map<String, List<String>> fileMbr = fileMbr(c.value("FILEMBR", -1));
        List<SaveFile.Item> items = new ArrayList<>();
        for (String lib : libs) {
            lib = lib.toUpperCase();
            Path dir = requireLib(lib);
            boolean found = false;
            for (Path obj : list(dir)) {
                String[] ne = splitName(obj);
                if (obj.equals(savf) || !matchesAny(names, ne[0]) || !typeMatches(types, ne[1])) {
                    continue;
                }
                found = true;
                items.add(new SaveFile.Item(entryName(obj), obj));
                if (Files.isDirectory(obj)) {
                    List<String> wanted = filter(fileMbr, ne[0]);
                    boolean anyMember = false;
                    for (Path part : list(obj)) {
                        boolean isMember = splitName(part)[1].equals("MBR");
                        if (isMember && wanted != null && !matchesAny(wanted, splitName(part)[0])) {
                            continue;
                        }
                        anyMember |= isMember;
                        collect(part, -1, savf, items);
                    }
                    if (wanted != null && !anyMember) {
                        throw fail("CPF9815", "Member " + wanted.get(0) + " file " + ne[0] + " in library " + lib + " not found.");
                    }
                }
            }
            if (!found) {
                throw fail("CPF9801", "Object " + names.get(0).toUpperCase() + " in library " + lib + " not found.");
            }
        }
        SaveFile.write(savf, items);
    }

    private void sav(ClCommand c) throws Failure, IOException {
        Path savf = savf(c, 0);
        String subtree = c.arg("SUBTREE", -1);
        int depth = subtree == null || subtree.equalsIgnoreCase("*ALL") ? -1 : subtree.equalsIgnoreCase("*NONE") ? 0 : 1;
        Map<String, SaveFile.Item> items = new LinkedHashMap<>();
        List<String> omits = new ArrayList<>();
        for (ClCommand.Val e : req(c.value("OBJ", 1), "OBJ").items()) {
            List<ClCommand.Val> parts = e.items();
            String path = parts.get(0).first();
            boolean omit = parts.size() > 1 && "*OMIT".equalsIgnoreCase(parts.get(1).first());
            if (omit) {
                omits.add(norm(path).toUpperCase(Locale.ROOT));
                continue;
            }
            List<Path> found = glob(path);
            if (found.isEmpty()) {
                throw fail("CPFA0A9", "Object not found.  Object is " + shown(path) + ".");
            }
            List<SaveFile.Item> list = new ArrayList<>();
            for (Path p : found) {
                collect(p, depth, savf, list);
            }
            for (SaveFile.Item i : list) {
                items.putIfAbsent(i.name, i);
            }
        }
        List<SaveFile.Item> kept = new ArrayList<>();
        for (SaveFile.Item i : items.values()) {
            if (!under(i.name, omits)) {
                kept.add(i);
            }
        }
        if (kept.isEmpty()) {
            throw fail("CPFA0A9", "Object not found.  Object is " + shown(c.arg("OBJ", 1)) + ".");
        }
        SaveFile.write(savf, kept);
    }

    private void rstlib(ClCommand c) throws Failure, IOException {
        String savlib = req(c, "SAVLIB", 0).toUpperCase();
        Path savf = savf(c, 1);
        String rstlib = c.arg("RSTLIB", -1);
        rstlib = rstlib == null || rstlib.equalsIgnoreCase("*SAVLIB") ? savlib : rstlib.toUpperCase();
        name(rstlib, "RSTLIB");
        String from = "QSYS.LIB/" + savlib + ".LIB";
        List<SaveFile.Entry> chosen = new ArrayList<>();
        for (SaveFile.Entry e : read(savf)) {
            if (e.name.equalsIgnoreCase(from) || under(e.name, List.of(from))) {
                chosen.add(e);
            }
        }
        if (chosen.isEmpty()) {
            throw fail("CPF3780", "Specified file for library " + savlib + " not found.");
        }
        Files.createDirectories(libDir(rstlib));
        restoreObjects(chosen, from, "QSYS.LIB/" + rstlib + ".LIB", savlib, rstlib, Set.of());
    }

    private void rstobj(ClCommand c) throws Failure, IOException {
        List<String> names = texts(req(c.value("OBJ", 0), "OBJ"));
        String savlib = req(c, "SAVLIB", 1).toUpperCase();
        Path savf = savf(c, 2);
        List<String> types = texts(c.value("OBJTYPE", 3));
        String rstlib = c.arg("RSTLIB", -1);
        rstlib = rstlib == null || rstlib.equalsIgnoreCase("*SAVLIB") ? savlib : rstlib.toUpperCase();
        requireLib(rstlib);
        Map<String, List<String>> fileMbr = fileMbr(c.value("FILEMBR", -1));
        String from = "QSYS.LIB/" + savlib + ".LIB";
        List<SaveFile.Entry> chosen = new ArrayList<>();
        Set<String> partial = new HashSet<>();
        Map<String, Boolean> memberSeen = new LinkedHashMap<>();
        for (SaveFile.Entry e : read(savf)) {
            if (!under(e.name, List.of(from)) || e.name.equalsIgnoreCase(from)) {
                continue;
            }
            String[] parts = e.name.substring(from.length() + 1).split("/");
            String[] ne = splitName(parts[0]);
            if (!matchesAny(names, ne[0]) || !typeMatches(types, ne[1])) {
                continue;
            }
            List<String> wanted = filter(fileMbr, ne[0]);
            if (wanted != null) {
                partial.add(parts[0].toUpperCase());
                memberSeen.putIfAbsent(parts[0], false);
                if (parts.length == 2 && splitName(parts[1])[1].equals("MBR")) {
                    if (!matchesAny(wanted, splitName(parts[1])[0])) {
                        continue;
                    }
                    memberSeen.put(parts[0], true);
                }
            }
            chosen.add(e);
        }
        if (chosen.isEmpty()) {
            throw fail("CPF3780", "Specified file for library " + savlib + " not found.");
        }
        for (Map.Entry<String, Boolean> m : memberSeen.entrySet()) {
            if (!m.getValue()) {
                String f = splitName(m.getKey())[0];
                throw fail("CPF9815", "Member " + filter(fileMbr, f).get(0) + " file " + f + " in library " + savlib + " not found.");
            }
        }
        restoreObjects(chosen, from, "QSYS.LIB/" + rstlib + ".LIB", savlib, rstlib, partial);
    }

    private void rst(ClCommand c) throws Failure, IOException {
        Path savf = savf(c, 0);
        List<String[]> rules = new ArrayList<>();
        List<String> omits = new ArrayList<>();
        ClCommand.Val obj = c.value("OBJ", 1);
        if (obj == null) {
            rules.add(new String[] {"*", ""});
        } else {
            for (ClCommand.Val e : obj.items()) {
                List<ClCommand.Val> parts = e.items();
                String saved = parts.get(0).first();
                String mode = parts.size() > 1 ? parts.get(1).first() : "*INCLUDE";
                String newName = parts.size() > 2 ? parts.get(2).first() : "*SAME";
                if ("*OMIT".equalsIgnoreCase(mode)) {
                    omits.add(norm(saved));
                } else if (saved.equals("*") || saved.equals("/*")) {
                    rules.add(new String[] {"*", ""});
                } else {
                    rules.add(new String[] {norm(saved), "*SAME".equalsIgnoreCase(newName) ? norm(saved) : norm(newName)});
                }
            }
        }
        Map<SaveFile.Entry, String> chosen = new LinkedHashMap<>();
        for (SaveFile.Entry e : read(savf)) {
            if (under(e.name, omits)) {
                continue;
            }
            for (String[] r : rules) {
                if (r[0].equals("*")) {
                    chosen.put(e, e.name);
                    break;
                }
                if (e.name.equalsIgnoreCase(r[0]) || under(e.name, List.of(r[0]))) {
                    chosen.put(e, r[1] + e.name.substring(r[0].length()));
                    break;
                }
            }
        }
        if (chosen.isEmpty()) {
            throw fail("CPF3823", "No objects restored from " + shown(c.arg("DEV", 0)) + ".");
        }
        for (Map.Entry<SaveFile.Entry, String> m : chosen.entrySet()) {
            Path target = ifsPath(m.getValue());
            if (target == null) {
                throw fail("CPFA0A9", "Object not found.  Object is /" + m.getValue() + ".");
            }
            SaveFile.restore(m.getKey(), target, m.getKey().data);
        }
    }

    /**
     * Restores library entries from one library to another. Objects restored whole replace what
     * is there; objects named in partial (FILEMBR) keep their other members.
     */
    private void restoreObjects(List<SaveFile.Entry> entries, String from, String to, String savlib, String rstlib,
            Set<String> partial) throws Failure, IOException {
        Set<String> replaced = new HashSet<>();
        for (SaveFile.Entry e : entries) {
            String rest = e.name.substring(from.length());
            String target = to + rest;
            Path path = ifsPath(target);
            if (path == null) {
                throw fail("CPF9810", "Library " + rstlib + " not found.");
            }
            String[] parts = rest.isEmpty() ? new String[0] : rest.substring(1).split("/");
            if (parts.length >= 1) {
                String objName = parts[0].toUpperCase();
                Path objPath = ifsPath(to + "/" + parts[0]);
                if (!partial.contains(objName) && replaced.add(objName) && Files.exists(objPath)) {
                    deleteTree(objPath);
                }
            }
            byte[] data = e.data;
            if (!e.dir && parts.length == 2 && parts[1].equalsIgnoreCase("BASEDON") && !savlib.equals(rstlib)) {
                // a logical file saved with its physical file follows it to the new library
                String text = new String(data, StandardCharsets.UTF_8);
                data = Pattern.compile("(?im)^" + Pattern.quote(savlib) + "/").matcher(text).replaceAll(rstlib + "/")
                        .getBytes(StandardCharsets.UTF_8);
            }
            SaveFile.restore(e, path, data);
        }
    }

    /** The save file named by DEV(*SAVF) SAVF(L/F) or DEV('/QSYS.LIB/L.LIB/F.FILE'). */
    private Path savf(ClCommand c, int devPosition) throws Failure {
        ClCommand.Val devVal = c.value("DEV", devPosition);
        String dev = req(devVal, "DEV").first();
        Path p;
        String lib;
        String file;
        if (dev.equalsIgnoreCase("*SAVF")) {
            String[] q = qual(req(c, "SAVF", -1));
            lib = q[0];
            file = q[1];
            String found = q[0].startsWith("*") ? locate(q, "FILE") : q[0];
            p = found == null ? null : qchild(libDir(found), q[1] + ".FILE");
        } else if (devVal.items().get(0).quoted || dev.contains("/") || dev.contains("\\")) {
            p = ifsPath(dev);
            String[] parts = norm(dev).split("/");
            file = splitName(parts[parts.length - 1])[0].toUpperCase();
            lib = parts.length > 1 ? splitName(parts[parts.length - 2])[0].toUpperCase() : "QSYS";
        } else {
            throw fail("CPF9814", "Device " + dev + " not found.");
        }
        if (p == null || !Files.isRegularFile(p)) {
            throw fail("CPF9812", "File " + file + " in library " + lib + " not found.");
        }
        return p;
    }

    private List<SaveFile.Entry> read(Path savf) throws Failure, IOException {
        try {
            return SaveFile.read(savf);
        } catch (ZipException e) {
            String[] ne = splitName(savf);
            throw fail("CPF3782", "File " + ne[0] + " in " + splitName(savf.getParent())[0] + " not a save file.");
        }
    }

    /** Adds p, and below it everything (depth -1), nothing (0) or its direct children (1). */
    private void collect(Path p, int depth, Path exclude, List<SaveFile.Item> out) throws IOException {
        if (p.equals(exclude)) {
            return;
        }
        out.add(new SaveFile.Item(entryName(p), p));
        if (depth != 0 && Files.isDirectory(p)) {
            for (Path child : list(p)) {
                collect(child, depth < 0 ? -1 : 0, exclude, out);
            }
        }
    }

    // ------------------------------------------------------------------ integrated file system

    private void chkout(ClCommand c, boolean out) throws Failure {
        String given = req(c, "OBJ", 0);
        Path p = ifsPath(given);
        if (p == null || !Files.exists(p)) {
            throw fail("CPFA0A9", "Object not found.  Object is " + shown(given) + ".");
        }
        if (Files.isDirectory(p)) {
            throw fail("CPFA0DA", "Object is a directory.  Object is " + shown(given) + ".");
        }
        if (out) {
            // The check-out is recorded only in this Job's own set. IBM i keeps the checked-out
            // state on the object, where every job sees it and it blocks changes by other users.
            checkedOut.add(p);
        } else {
            checkedOut.remove(p);
        }
    }

    private void md(ClCommand c) throws Failure, IOException {
        String given = req(c, "DIR", 0);
        Path p = ifsPath(given);
        if (p != null && Files.exists(p)) {
            throw fail("CPFA0A0", "Object already exists.  Object is " + shown(given) + ".");
        }
        if (p == null || p.equals(root) || !Files.isDirectory(p.getParent())) {
            throw fail("CPFA0A9", "Object not found.  Object is " + shown(given) + ".");
        }
        Files.createDirectory(p);
    }

    private void rd(ClCommand c) throws Failure, IOException {
        String given = req(c, "DIR", 0);
        Path p = ifsPath(given);
        if (p == null || !Files.exists(p)) {
            throw fail("CPFA0A9", "Object not found.  Object is " + shown(given) + ".");
        }
        if (!Files.isDirectory(p) || p.equals(root) || p.equals(qsys)) {
            throw fail("CPFA0AB", "Operation failed for object.  Object is " + shown(given) + ".");
        }
        String rmvlnk = c.arg("RMVLNK", -1);
        if (!"*YES".equalsIgnoreCase(rmvlnk) && !list(p).isEmpty()) {
            throw fail("CPFA0AC", "Directory not empty.  Object is " + shown(given) + ".");
        }
        deleteTree(p);
    }

    private void rmvlnk(ClCommand c) throws Failure, IOException {
        String given = req(c, "OBJLNK", 0);
        List<Path> found = glob(given);
        if (found.isEmpty()) {
            throw fail("CPFA0A9", "Object not found.  Object is " + shown(given) + ".");
        }
        for (Path p : found) {
            boolean qsysObject = p.startsWith(qsys) || (qtemp != null && p.startsWith(qtemp));
            if (Files.isDirectory(p) && !(qsysObject && splitName(p)[1].equals("FILE"))) {
                throw fail("CPFA0DA", "Object is a directory.  Object is " + shown(given) + ".");
            }
        }
        for (Path p : found) {
            deleteTree(p);
            checkedOut.remove(p);
        }
    }

    // ------------------------------------------------------------------ programs

    private void call(ClCommand c, int depth) throws Failure, IOException {
        String[] q = qual(req(c, "PGM", 0));
        List<String> parms = new ArrayList<>();
        ClCommand.Val pv = c.value("PARM", 1);
        if (pv != null && pv.items().size() == 1 && pv.items().get(0).isList()) {
            pv = pv.items().get(0); // PARM(('a' 'b')) reads as PARM('a' 'b')
        }
        if (pv != null) {
            for (ClCommand.Val v : pv.items()) {
                parms.add(v.first() == null ? "" : v.first());
            }
        }
        String lib;
        try {
            lib = locate(q, "PGM");
        } catch (Failure f) {
            lib = null;
        }
        Path pgm = lib == null ? null : qchild(libDir(lib), q[1] + ".PGM");
        if (pgm == null || !Files.isRegularFile(pgm)) {
            throw fail("CPD0170", "Program " + q[1] + " in library " + (lib == null ? q[0] : lib) + " not found.");
        }
        if (q[1].equals("IIRIHHCL")) {
            helper(parms, depth);
            return;
        }
        List<String> lines;
        try {
            // Unlike IBM i, where a *PGM is a compiled object, the program here is read as text
            // lines. Each line is run as a command after comments are stripped, PGM and ENDPGM
            // lines are skipped, and &1, &2 and so on are replaced by the CALL parameters. IBM i
            // CL instead binds parameters to the named variables declared on PGM PARM.
            lines = Files.readAllLines(pgm, StandardCharsets.UTF_8);
        } catch (MalformedInputException e) {
            lines = Files.readAllLines(pgm, StandardCharsets.ISO_8859_1);
        }
        for (String line : lines) {
            String s = line.replaceAll("/\\*.*?\\*/", "").trim();
            String word = s.split("\\s+")[0].toUpperCase();
            if (s.isEmpty() || word.equals("PGM") || word.equals("ENDPGM")) {
                continue;
            }
            for (int i = parms.size(); i >= 1; i--) {
                s = s.replace("&" + i, parms.get(i - 1));
            }
            exec(s, depth + 1);
        }
    }

    /** The installer's helper IIRIHHCL: mode C runs a command, D lists and E deletes logical files. */
    private void helper(List<String> parms, int depth) throws Failure, IOException {
        String mode = parms.isEmpty() ? "" : parms.get(0).trim().toUpperCase();
        if ((mode.equals("C") && parms.size() < 4) || parms.size() < 3) {
            throw helperFailure(List.of(new Msg("CPD0172", "Parameters passed on CALL do not match those required.")));
        }
        if (mode.equals("C")) {
            String a = parms.get(3);
            int len;
            try {
                len = Integer.parseInt(a.substring(0, Math.min(3, a.length())));
            } catch (NumberFormatException e) {
                throw helperFailure(List.of(new Msg("CPF9898", "Command length '" + a.substring(0, Math.min(3, a.length())) + "' is not valid.")));
            }
            String command = a.substring(Math.min(3, a.length()), Math.min(a.length(), 3 + len)).trim();
            try {
                exec(command, depth + 1);
            } catch (Failure f) {
                throw helperFailure(f.msgs);
            }
            return;
        }
        String lib = parms.get(1).trim().toUpperCase();
        String file = parms.get(2).trim().toUpperCase();
        List<Path> logicals = logicals(lib + "/" + file);
        if (mode.equals("D")) {
            if (!logicals.isEmpty()) {
                List<String> names = new ArrayList<>();
                for (Path lf : logicals) {
                    names.add(splitName(lf.getParent())[0].toUpperCase() + "/" + splitName(lf)[0].toUpperCase());
                }
                throw new Failure(List.of(), names);
            }
        } else if (mode.equals("E")) {
            Path pf = libExists(lib) ? qchild(libDir(lib), file + ".FILE") : null;
            if (pf == null || !Files.exists(pf)) {
                throw helperFailure(List.of(new Msg("CPF2105", "Object " + file + " in " + lib + " type *FILE not found.")));
            }
            for (Path lf : logicals) {
                deleteTree(lf);
            }
            deleteTree(pf);
        } else {
            throw helperFailure(List.of(new Msg("CPF9898", "Mode '" + mode + "' is not valid for IIRIHHCL.")));
        }
    }

    private static Failure helperFailure(List<Msg> msgs) {
        List<String> list = new ArrayList<>();
        for (Msg m : msgs) {
            list.add(m.toString());
        }
        return new Failure(msgs, list);
    }

    /** Database-file folders in any library whose BASEDON names the physical file "LIB/FILE". */
    private List<Path> logicals(String physical) throws IOException {
        List<Path> libs = new ArrayList<>();
        for (Path l : list(qsys)) {
            if (Files.isDirectory(l) && splitName(l)[1].equals("LIB")) {
                libs.add(l);
            }
        }
        if (qtemp != null) {
            libs.add(qtemp);
        }
        List<Path> found = new ArrayList<>();
        for (Path l : libs) {
            for (Path f : list(l)) {
                Path basedOn = qchild(f, "BASEDON");
                if (Files.isDirectory(f) && splitName(f)[1].equals("FILE") && Files.isRegularFile(basedOn)) {
                    for (String line : Files.readAllLines(basedOn, StandardCharsets.ISO_8859_1)) {
                        if (line.trim().equalsIgnoreCase(physical)) {
                            found.add(f);
                            break;
                        }
                    }
                }
            }
        }
        return found;
    }

    // ------------------------------------------------------------------ names and paths

    private Path qtemp() {
        if (qtemp == null) {
            try {
                qtemp = Files.createTempDirectory("ibmi-qtemp");
            } catch (IOException e) {
                throw new IllegalStateException("cannot create QTEMP", e);
            }
        }
        return qtemp;
    }

    private Path libDir(String lib) {
        lib = lib.toUpperCase();
        if (lib.equals("QSYS")) {
            return qsys;
        }
        if (lib.equals("QTEMP")) {
            return qtemp();
        }
        return qchild(qsys, lib + ".LIB");
    }

    private boolean libExists(String lib) {
        return !lib.startsWith("*") && !lib.contains("/") && Files.isDirectory(libDir(lib));
    }

    private Path requireLib(String lib) throws Failure {
        if (!libExists(lib)) {
            throw fail("CPF9810", "Library " + lib.toUpperCase() + " not found.");
        }
        return libDir(lib);
    }

    /** *CURLIB and *LIBL for a new object mean QGPL. */
    private static String createLib(String lib) {
        return lib.startsWith("*") ? "QGPL" : lib;
    }

    /** The library holding name.ext: a named library (which must exist) or the first on the library list; null if none. */
    private String locate(String[] q, String ext) throws Failure {
        if (!q[0].startsWith("*")) {
            requireLib(q[0]);
            return q[0];
        }
        if (q[0].equals("*CURLIB")) {
            // *CURLIB always means QGPL here. On IBM i it is the job's current library, which can
            // be set to another library.
            return "QGPL";
        }
        for (String lib : LIBL) {
            if (Files.exists(qchild(libDir(lib), q[1] + "." + ext))) {
                return lib;
            }
        }
        return null;
    }

    /** A path of the integrated file system ('/a/b', backslashes read as /), or null outside ROOT. */
    private Path ifsPath(String given) {
        Path cur = root;
        boolean inQsys = false;
        int depth = 0;
        List<String> parts = new ArrayList<>();
        for (String s : given.replace('\\', '/').split("/")) {
            if (s.isEmpty() || s.equals(".")) {
                continue;
            }
            if (s.equals("..")) {
                if (parts.isEmpty()) {
                    return null;
                }
                parts.remove(parts.size() - 1);
            } else {
                parts.add(s);
            }
        }
        for (String s : parts) {
            if (depth == 0 && s.equalsIgnoreCase("QSYS.LIB")) {
                cur = qsys;
                inQsys = true;
            } else if (inQsys && depth == 1 && s.equalsIgnoreCase("QTEMP.LIB")) {
                cur = qtemp();
            } else {
                cur = child(cur, s, inQsys);
            }
            depth++;
        }
        return cur;
    }

    /** Paths matching a pattern whose last part may hold * or ?; an existing plain path gives itself. */
    private List<Path> glob(String given) throws IOException {
        String n = norm(given);
        String last = n.substring(n.lastIndexOf('/') + 1);
        if (!last.contains("*") && !last.contains("?")) {
            Path p = ifsPath(n);
            return p != null && Files.exists(p) ? List.of(p) : List.of();
        }
        Path dir = ifsPath(n.substring(0, Math.max(0, n.lastIndexOf('/'))));
        if (dir == null || !Files.isDirectory(dir)) {
            return List.of();
        }
        PathMatcher m = FileSystems.getDefault().getPathMatcher("glob:" + last.toUpperCase(Locale.ROOT));
        List<Path> found = new ArrayList<>();
        for (Path p : list(dir)) {
            if (m.matches(Path.of(p.getFileName().toString().toUpperCase(Locale.ROOT)))) {
                found.add(p);
            }
        }
        return found;
    }

    /** The save-file entry name of a path: relative to ROOT, QTEMP shown as QSYS.LIB/QTEMP.LIB. */
    private String entryName(Path p) {
        if (qtemp != null && p.startsWith(qtemp)) {
            String rel = qtemp.relativize(p).toString().replace(File.separatorChar, '/');
            return "QSYS.LIB/QTEMP.LIB" + (rel.isEmpty() ? "" : "/" + rel);
        }
        return root.relativize(p).toString().replace(File.separatorChar, '/');
    }

    /** An existing child matched without regard to case, else a new one (upper case in QSYS.LIB). */
    private static Path child(Path dir, String name, boolean upper) {
        Path exact = dir.resolve(name);
        if (Files.exists(exact)) {
            return exact;
        }
        if (Files.isDirectory(dir)) {
            try (Stream<Path> s = Files.list(dir)) {
                Path match = s.filter(p -> p.getFileName().toString().equalsIgnoreCase(name)).findFirst().orElse(null);
                if (match != null) {
                    return match;
                }
            } catch (IOException e) {
                // fall through to the new name
            }
        }
        return dir.resolve(upper ? name.toUpperCase() : name);
    }

    private static Path qchild(Path dir, String name) {
        return child(dir, name, true);
    }

    private static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) {
            return List.of();
        }
        try (Stream<Path> s = Files.list(dir)) {
            return s.sorted(Comparator.comparing(p -> p.getFileName().toString().toUpperCase(Locale.ROOT)))
                    .collect(Collectors.toList());
        }
    }

    private static List<Path> members(Path file) throws IOException {
        List<Path> m = new ArrayList<>();
        for (Path p : list(file)) {
            if (Files.isRegularFile(p) && splitName(p)[1].equals("MBR")) {
                m.add(p);
            }
        }
        return m;
    }

    /** The member named (or *FIRST) of a database-file folder, or null. */
    private static Path member(Path file, String mbr) throws IOException {
        List<Path> all = members(file);
        if (mbr.equalsIgnoreCase("*FIRST")) {
            return all.isEmpty() ? null : all.get(0);
        }
        for (Path p : all) {
            if (splitName(p)[0].equalsIgnoreCase(mbr)) {
                return p;
            }
        }
        return null;
    }

    /** "NAME.EXT" as {NAME, EXT} (EXT upper case, empty when there is none). */
    private static String[] splitName(Path p) {
        return splitName(p.getFileName() == null ? "" : p.getFileName().toString());
    }

    private static String[] splitName(String n) {
        int dot = n.lastIndexOf('.');
        return dot < 0 ? new String[] {n, ""} : new String[] {n.substring(0, dot), n.substring(dot + 1).toUpperCase()};
    }

    /** "LIB/NAME" as {LIB, NAME}; a bare name is on *LIBL. */
    private static String[] qual(String q) {
        int i = q.indexOf('/');
        if (i < 0) {
            return new String[] {"*LIBL", q.toUpperCase()};
        }
        return new String[] {q.substring(0, i).toUpperCase(), q.substring(i + 1).toUpperCase()};
    }

    private static boolean matches(String generic, String name) {
        String g = generic.toUpperCase();
        if (g.equals("*ALL") || g.equals("*")) {
            return true;
        }
        if (g.endsWith("*")) {
            return name.toUpperCase().startsWith(g.substring(0, g.length() - 1));
        }
        return g.equalsIgnoreCase(name);
    }

    private static boolean matchesAny(List<String> generics, String name) {
        for (String g : generics) {
            if (matches(g, name)) {
                return true;
            }
        }
        return false;
    }

    private static boolean typeMatches(List<String> types, String ext) {
        return types.isEmpty() || types.contains("*ALL") || types.contains("*" + ext.toUpperCase());
    }

    /** FILEMBR((file (m1 m2)) ...) as file -> members. */
    private static Map<String, List<String>> fileMbr(ClCommand.Val v) {
        Map<String, List<String>> map = new LinkedHashMap<>();
        if (v != null) {
            for (ClCommand.Val e : v.items()) {
                List<ClCommand.Val> parts = e.items();
                if (parts.size() >= 2) {
                    map.put(parts.get(0).first().toUpperCase(), texts(parts.get(1)));
                }
            }
        }
        return map;
    }

    /** The FILEMBR member list that applies to a file, or null when its members are not filtered. */
    private static List<String> filter(Map<String, List<String>> fileMbr, String file) {
        for (Map.Entry<String, List<String>> e : fileMbr.entrySet()) {
            if (matches(e.getKey(), file)) {
                return e.getValue();
            }
        }
        return null;
    }

    private static List<String> texts(ClCommand.Val v) {
        List<String> t = new ArrayList<>();
        if (v != null) {
            for (ClCommand.Val i : v.items()) {
                if (i.first() != null) {
                    t.add(i.first().toUpperCase());
                }
            }
        }
        return t;
    }

    /** An entry name is the name itself or lies below it (case ignored). */
    private static boolean under(String entry, List<String> tops) {
        String e = entry.toUpperCase(Locale.ROOT);
        for (String t : tops) {
            String u = t.toUpperCase(Locale.ROOT);
            if (e.equals(u) || e.startsWith(u + "/")) {
                return true;
            }
        }
        return false;
    }

    /** A path as an entry name: no leading or trailing slash, backslashes read as /. */
    private static String norm(String path) {
        String s = path.replace('\\', '/');
        while (s.startsWith("/")) {
            s = s.substring(1);
        }
        while (s.endsWith("/")) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    private static String shown(String path) {
        return path == null ? "" : path.replace('\\', '/');
    }

    private static String pad(String s, int n) {
        return String.format("%-" + n + "s", s.length() > n ? s.substring(0, n) : s);
    }

    private static String ext(String type) {
        return type.startsWith("*") ? type.substring(1) : type;
    }

    private static String name(String n, String keyword) throws Failure {
        String u = n.toUpperCase();
        if (!NAME.matcher(u).matches()) {
            throw new Failure(new Msg("CPD0074", "Value '" + n + "' for parameter " + keyword + " not a valid name."),
                    new Msg("CPF0006", "Errors occurred in command."));
        }
        return u;
    }

    private static String req(ClCommand c, String keyword, int position) throws Failure {
        String v = c.arg(keyword, position);
        if (v == null) {
            throw missing(keyword);
        }
        return v;
    }

    private static ClCommand.Val req(ClCommand.Val v, String keyword) throws Failure {
        if (v == null || v.first() == null) {
            throw missing(keyword);
        }
        return v;
    }

    private static Failure missing(String keyword) {
        return new Failure(new Msg("CPD0071", "Parameter " + keyword + " required."),
                new Msg("CPF0006", "Errors occurred in command."));
    }

    private static Failure fail(String id, String text) {
        return new Failure(new Msg(id, text));
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p, java.nio.file.LinkOption.NOFOLLOW_LINKS)) {
            return;
        }
        if (Files.isDirectory(p, java.nio.file.LinkOption.NOFOLLOW_LINKS)) {
            for (Path c : list(p)) {
                deleteTree(c);
            }
        }
        Files.delete(p);
    }
}
