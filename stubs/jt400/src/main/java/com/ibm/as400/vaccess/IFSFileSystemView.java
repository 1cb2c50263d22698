// Stand-in for IBM's Toolbox for Java class com.ibm.as400.vaccess.IFSFileSystemView
// (net.sf.jt400:jt400). Not project code: a FileSystemView over IFSJavaFile, so a JFileChooser
// browses the host's folders and files through FTP listings, never the local disk.
package com.ibm.as400.vaccess;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.IFSJavaFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;

/**
 * Every file it hands the chooser is an IFSJavaFile of the system. The host's root "/" is the
 * one root and the home and default directory. The members below replace each FileSystemView
 * default that would consult the local platform.
 */
@Deprecated
public class IFSFileSystemView extends FileSystemView {
  private final AS400 system;

  public IFSFileSystemView(AS400 system) {
    if (system == null) throw new NullPointerException("system");
    this.system = system;
  }

  private IFSJavaFile root() {
    return new IFSJavaFile(system, "/");
  }

  private IFSJavaFile ifs(File f) {
    return f instanceof IFSJavaFile ? (IFSJavaFile) f : new IFSJavaFile(system, f.getPath());
  }

  @Override
  public File createFileObject(File dir, String filename) {
    if (dir == null) return new IFSJavaFile(system, filename);
    return new IFSJavaFile(system, dir.getPath() + "/" + filename);
  }

  @Override
  public File createFileObject(String path) {
    return new IFSJavaFile(system, path);
  }

  /** Makes NewFolder (or NewFolder.1, .2 ... when taken) in the folder on the host. */
  @Override
  public File createNewFolder(File containingDir) throws IOException {
    if (containingDir == null) throw new IOException("Containing directory is null.");
    File folder = createFileObject(containingDir, "NewFolder");
    for (int i = 1; folder.exists(); i++) {
      folder = createFileObject(containingDir, "NewFolder." + i);
    }
    if (!folder.mkdir()) throw new IOException("The host could not create " + folder.getPath());
    return folder;
  }

  @Override
  public File getDefaultDirectory() {
    return root();
  }

  @Override
  public File getHomeDirectory() {
    return root();
  }

  @Override
  public File[] getRoots() {
    return new File[] {root()};
  }

  @Override
  public File[] getFiles(File dir, boolean useFileHiding) {
    File[] all = ifs(dir).listFiles();
    if (all == null) return new File[0];
    List<File> shown = new ArrayList<>();
    for (File f : all) {
      if (!useFileHiding || !f.isHidden()) shown.add(f);
    }
    return shown.toArray(new File[0]);
  }

  @Override
  public File getParentDirectory(File dir) {
    return dir == null ? null : ifs(dir).getParentFile();
  }

  @Override
  public String getSystemDisplayName(File f) {
    if (f == null) return null;
    String name = f.getName();
    return name.isEmpty() ? f.getPath() : name;
  }

  @Override
  public Icon getSystemIcon(File f) {
    if (f == null) return null;
    return UIManager.getIcon(f.isDirectory() ? "FileView.directoryIcon" : "FileView.fileIcon");
  }

  @Override
  public String getSystemTypeDescription(File f) {
    return null;
  }

  @Override
  public boolean isComputerNode(File dir) {
    return false;
  }

  @Override
  public boolean isDrive(File dir) {
    return false;
  }

  @Override
  public boolean isFloppyDrive(File dir) {
    return false;
  }

  @Override
  public boolean isFileSystemRoot(File dir) {
    return dir != null && ifs(dir).getParentFile() == null && ifs(dir).isAbsolute();
  }

  @Override
  public boolean isRoot(File f) {
    return isFileSystemRoot(f);
  }

  /** Not in jt400's class: the JDK's default asks the local platform about links. */
  @Override
  public boolean isLink(File file) {
    if (file == null) throw new NullPointerException("file is null");
    return false;
  }

  /** Not in jt400's class: the JDK's default asks the local platform about links. */
  @Override
  public File getLinkLocation(File file) {
    return null;
  }
}
