/*
 * Stand-in for an IBM i host (not project code): save files of the test host in
 * stubs/ibmi-host. A save file is a zip archive; each entry is a saved object's path under
 * ROOT without the leading slash, and folders are entries ending in "/".
 */
package ibmi.host;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/** Reads and writes save-file archives. */
final class SaveFile {

    /** One archive entry: name without trailing slash, folder flag, content and time. */
    static final class Entry {
        final String name;
        final boolean dir;
        final byte[] data;
        final long time;

        Entry(String name, boolean dir, byte[] data, long time) {
            this.name = name;
            this.dir = dir;
            this.data = data;
            this.time = time;
        }
    }

    /** One object to save: its entry name (no trailing slash) and where it is on disk. */
    static final class Item {
        final String name;
        final Path path;

        Item(String name, Path path) {
            this.name = name;
            this.path = path;
        }
    }

    private SaveFile() {
    }

    /** Writes an empty archive (what CRTSAVF makes). */
    static void create(Path savf) throws IOException {
        write(savf, List.of());
    }

    /** Replaces the archive's content with the items. */
    static void write(Path savf, List<Item> items) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(buf)) {
            for (Item item : items) {
                boolean dir = Files.isDirectory(item.path);
                ZipEntry e = new ZipEntry(dir ? item.name + "/" : item.name);
                e.setTime(Files.getLastModifiedTime(item.path).toMillis());
                zip.putNextEntry(e);
                if (!dir) {
                    Files.copy(item.path, zip);
                }
                zip.closeEntry();
            }
        }
        Files.write(savf, buf.toByteArray());
    }

    /** Reads all entries; throws ZipException when the file is not an archive. */
    static List<Entry> read(Path savf) throws IOException {
        List<Entry> entries = new ArrayList<>();
        byte[] all = Files.readAllBytes(savf);
        try (ZipInputStream zip = new ZipInputStream(new java.io.ByteArrayInputStream(all))) {
            ZipEntry e;
            while ((e = zip.getNextEntry()) != null) {
                String n = e.getName();
                boolean dir = n.endsWith("/");
                while (n.endsWith("/")) {
                    n = n.substring(0, n.length() - 1);
                }
                entries.add(new Entry(n, dir, dir ? new byte[0] : zip.readAllBytes(), e.getTime()));
            }
        }
        if (entries.isEmpty() && all.length > 0 && !isEmptyZip(all)) {
            throw new ZipException("not a zip archive");
        }
        return entries;
    }

    /** Writes one entry at target, replacing a file or a folder of the other kind. */
    static void restore(Entry e, Path target, byte[] data) throws IOException {
        if (e.dir) {
            if (Files.exists(target) && !Files.isDirectory(target)) {
                Files.delete(target);
            }
            Files.createDirectories(target);
        } else {
            if (Files.isDirectory(target)) {
                Job.deleteTree(target);
            }
            Files.createDirectories(target.getParent());
            try (OutputStream out = Files.newOutputStream(target); InputStream in = new java.io.ByteArrayInputStream(data)) {
                in.transferTo(out);
            }
        }
        if (e.time > 0) {
            Files.setLastModifiedTime(target, FileTime.fromMillis(e.time));
        }
    }

    private static boolean isEmptyZip(byte[] all) {
        // An archive without entries is just the end-of-central-directory record "PK\5\6".
        return all.length >= 22 && all[0] == 'P' && all[1] == 'K' && all[2] == 5 && all[3] == 6;
    }
}
