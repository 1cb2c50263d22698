// Stand-in for IBM's Toolbox for Java class com.ibm.as400.access.IFSJavaFile
// (net.sf.jt400:jt400). Not project code: a java.io.File naming a path on the host's integrated
// file system. Everything it reports comes from FTP listings on the system's shared session,
// never from the local disk.
package com.ibm.as400.access;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Deque;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Paths are kept with '/' and shown (getPath, getParent, toString) with this platform's
 * separator, as a java.io.File shows them. The host is asked once about a file; files made by
 * listFiles already know what their listing said.
 */
public class IFSJavaFile extends File {
  private static final long serialVersionUID = 1L;

  private record Facts(boolean exists, boolean directory, long length, long lastModified) {
    static final Facts MISSING = new Facts(false, false, 0L, 0L);
    static final Facts FOLDER = new Facts(true, true, 0L, 0L);

    static Facts of(FTPFile f) {
      Calendar time = f.getTimestamp();
      return new Facts(true, f.isDirectory(), f.isDirectory() ? 0L : Math.max(0L, f.getSize()),
          time == null ? 0L : time.getTimeInMillis());
    }
  }

  private final transient AS400 system;
  /** The path with '/' separators: absolute when it starts with '/'. */
  private final String ifsPath;
  private transient volatile Facts facts;

  public IFSJavaFile(AS400 system, String path) {
    this(system, normalize(path), null);
  }

  private IFSJavaFile(AS400 system, String ifsPath, Facts facts) {
    super(ifsPath.replace('/', separatorChar));
    if (system == null) throw new NullPointerException("system");
    this.system = system;
    this.ifsPath = ifsPath;
    this.facts = "/".equals(ifsPath) ? Facts.FOLDER : facts;
  }

  // ---- names and paths ----

  @Override
  public String getPath() {
    return local(ifsPath);
  }

  @Override
  public String getName() {
    return ifsPath.substring(ifsPath.lastIndexOf('/') + 1);
  }

  @Override
  public String getParent() {
    String parent = parentOf(ifsPath);
    return parent == null ? null : local(parent);
  }

  @Override
  public File getParentFile() {
    String parent = parentOf(ifsPath);
    return parent == null ? null : new IFSJavaFile(system, parent, null);
  }

  @Override
  public boolean isAbsolute() {
    return ifsPath.startsWith("/");
  }

  @Override
  public String getAbsolutePath() {
    return local(hostPath());
  }

  @Override
  public File getAbsoluteFile() {
    return isAbsolute() ? this : new IFSJavaFile(system, hostPath(), facts);
  }

  /** Paths are already free of "." and ".." and doubled separators. */
  @Override
  public String getCanonicalPath() throws IOException {
    return getAbsolutePath();
  }

  @Override
  public File getCanonicalFile() throws IOException {
    return getAbsoluteFile();
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof IFSJavaFile && ((IFSJavaFile) other).ifsPath.equals(ifsPath);
  }

  @Override
  public int hashCode() {
    return ifsPath.hashCode();
  }

  // ---- what the host says about the path ----

  @Override
  public boolean exists() {
    return facts().exists();
  }

  @Override
  public boolean isDirectory() {
    return facts().directory();
  }

  @Override
  public boolean isFile() {
    Facts f = facts();
    return f.exists() && !f.directory();
  }

  /** FTP tells nothing of the IFS hidden attribute; names starting with a dot count as hidden. */
  @Override
  public boolean isHidden() {
    return getName().startsWith(".");
  }

  @Override
  public long length() {
    return facts().length();
  }

  @Override
  public long lastModified() {
    return facts().lastModified();
  }

  /** The host stand-in's user holds every authority. */
  @Override
  public boolean canRead() {
    return exists();
  }

  @Override
  public boolean canWrite() {
    return exists();
  }

  @Override
  public String[] list() {
    File[] files = listFiles();
    if (files == null) return null;
    String[] names = new String[files.length];
    for (int i = 0; i < files.length; i++) names[i] = files[i].getName();
    return names;
  }

  /** The folder's entries, or null when the path is no folder the host can list. */
  @Override
  public File[] listFiles() {
    // Some hosts answer a listing of a file, or of a missing path, as if it were a folder.
    if (!isDirectory()) return null;
    String dir = hostPath();
    try {
      FTPFile[] entries = system.onSession(ftp -> listing(ftp, dir));
      if (entries == null) return null;
      List<File> files = new ArrayList<>();
      for (FTPFile e : entries) {
        if (e == null || !isEntry(e)) continue;
        files.add(new IFSJavaFile(system, join(ifsPath, e.getName()), Facts.of(e)));
      }
      return files.toArray(new File[0]);
    } catch (IOException | AS400SecurityException e) {
      return null;
    }
  }

  /** Makes the folder on the host (FTP MKD); the file chooser's "new folder" comes here. */
  @Override
  public boolean mkdir() {
    String path = hostPath();
    try {
      boolean made = system.onSession(ftp -> ftp.makeDirectory(path));
      if (made) facts = Facts.FOLDER;
      return made;
    } catch (IOException | AS400SecurityException e) {
      return false;
    }
  }

  /** Renames on the host (FTP RNFR/RNTO); the file chooser's in-place rename comes here. */
  @Override
  public boolean renameTo(File dest) {
    String to = dest instanceof IFSJavaFile ? ((IFSJavaFile) dest).hostPath()
        : absolute(normalize(dest.getPath()));
    String from = hostPath();
    try {
      return system.onSession(ftp -> ftp.rename(from, to));
    } catch (IOException | AS400SecurityException e) {
      return false;
    }
  }

  // ---- helpers ----

  private Facts facts() {
    Facts f = facts;
    if (f == null) {
      f = lookUp();
      if (f != null) facts = f;
      else f = Facts.MISSING; // The host could not be asked: ask again next time.
    }
    return f;
  }

  /** MLST of the path, or when the host has no MLST, the path's line in its parent's listing. */
  private Facts lookUp() {
    String path = hostPath();
    try {
      return system.onSession(ftp -> {
        FTPFile f = ftp.mlistFile(path);
        if (f != null) return Facts.of(f);
        if (!unsupported(ftp.getReplyCode())) return Facts.MISSING;
        FTPFile[] entries = listing(ftp, parentOf(path));
        if (entries != null) {
          String name = path.substring(path.lastIndexOf('/') + 1);
          for (FTPFile e : entries) {
            if (e != null && isEntry(e) && name.equals(e.getName())) return Facts.of(e);
          }
        }
        return Facts.MISSING;
      });
    } catch (IOException | AS400SecurityException e) {
      return null;
    }
  }

  /** MLSD of dir, or LIST when the host has no MLSD; null when the host refuses both. */
  private static FTPFile[] listing(FTPClient ftp, String dir) throws IOException {
    FTPFile[] entries = ftp.mlistDir(dir);
    if (FTPReply.isPositiveCompletion(ftp.getReplyCode())) return entries;
    if (!unsupported(ftp.getReplyCode())) return null;
    entries = ftp.listFiles(dir);
    return FTPReply.isPositiveCompletion(ftp.getReplyCode()) ? entries : null;
  }

  /** 500 and 502: the host does not know the command (501 may mean a path it cannot find). */
  private static boolean unsupported(int replyCode) {
    return replyCode == FTPReply.UNRECOGNIZED_COMMAND || replyCode == FTPReply.COMMAND_NOT_IMPLEMENTED;
  }

  /** Leaves out the folder itself and its parent, which some listings include. */
  private static boolean isEntry(FTPFile e) {
    String name = e.getName();
    if (name == null || name.isEmpty() || name.equals(".") || name.equals("..")) return false;
    String raw = e.getRawListing() == null ? "" : e.getRawListing().toLowerCase();
    return !raw.contains("type=cdir") && !raw.contains("type=pdir");
  }

  /** The absolute path sent to the host; a relative path is taken from the root. */
  private String hostPath() {
    return absolute(ifsPath);
  }

  private static String absolute(String path) {
    return path.startsWith("/") ? path : "/" + path;
  }

  private static String local(String path) {
    return path.replace('/', separatorChar);
  }

  private static String join(String dir, String name) {
    return dir.endsWith("/") ? dir + name : dir + "/" + name;
  }

  private static String parentOf(String path) {
    int slash = path.lastIndexOf('/');
    if (slash < 0 || path.equals("/")) return null;
    return slash == 0 ? "/" : path.substring(0, slash);
  }

  /**
   * Either separator reads as '/'; doubled separators, a trailing separator and "." go; ".."
   * takes away the name before it in an absolute path.
   */
  private static String normalize(String path) {
    if (path == null) throw new NullPointerException("path");
    String p = path.replace('\\', '/');
    boolean absolute = p.startsWith("/");
    Deque<String> names = new ArrayDeque<>();
    for (String name : p.split("/")) {
      if (name.isEmpty() || name.equals(".")) continue;
      if (name.equals("..") && absolute) {
        names.pollLast();
        continue;
      }
      names.addLast(name);
    }
    String joined = String.join("/", names);
    return absolute ? "/" + joined : joined;
  }
}
