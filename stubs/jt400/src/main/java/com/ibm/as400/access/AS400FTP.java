// Stand-in for IBM's Toolbox for Java class com.ibm.as400.access.AS400FTP
// (net.sf.jt400:jt400). Not project code: an FTP connection of its own to the host stand-in,
// logged in with the AS400 object's system, user and password.
package com.ibm.as400.access;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.UnknownHostException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class AS400FTP {
  public static final int ASCII = 0;
  public static final int BINARY = 1;

  private final AS400 system;
  private FTPClient ftp;
  private int dataTransferType = ASCII;

  public AS400FTP(AS400 system) {
    if (system == null) throw new NullPointerException("system");
    this.system = system;
  }

  /** Connects and logs in; false when the host refuses the user or password. */
  public synchronized boolean connect() throws UnknownHostException, IOException, IllegalStateException {
    if (ftp != null && ftp.isConnected()) return true;
    try {
      ftp = system.open();
    } catch (AS400SecurityException e) {
      return false;
    }
    applyType();
    return true;
  }

  public synchronized void setDataTransferType(int transferType) throws IOException {
    if (transferType != ASCII && transferType != BINARY) {
      throw new IllegalArgumentException("transferType: " + transferType);
    }
    dataTransferType = transferType;
    if (ftp != null && ftp.isConnected()) applyType();
  }

  /**
   * Copies the host file source to target. ASCII transfers turn the host's line ends into this
   * platform's. A source the host cannot find gives FileNotFoundException; any other refusal
   * returns false.
   */
  public synchronized boolean get(String source, File target) throws IOException, FileNotFoundException {
    if (source == null) throw new NullPointerException("source");
    if (target == null) throw new NullPointerException("target");
    if (!connect()) throw new IOException("The host refused the sign-on.");
    boolean done;
    try (OutputStream out = new FileOutputStream(target)) {
      done = ftp.retrieveFile(source, out);
    }
    if (!done && ftp.getReplyCode() == FTPReply.FILE_UNAVAILABLE) {
      String text = AS400.replyText(ftp);
      throw new FileNotFoundException(text.contains(source) ? text : source + ": " + text);
    }
    return done;
  }

  public synchronized boolean get(String source, String target) throws IOException, FileNotFoundException {
    if (target == null) throw new NullPointerException("target");
    return get(source, new File(target));
  }

  /** Logs out and closes the connection; nothing happens when it is not open. */
  public synchronized void disconnect() throws IOException {
    FTPClient f = ftp;
    ftp = null;
    if (f == null || !f.isConnected()) return;
    try {
      f.logout();
    } finally {
      f.disconnect();
    }
  }

  private void applyType() throws IOException {
    if (!ftp.setFileType(dataTransferType == BINARY ? FTP.BINARY_FILE_TYPE : FTP.ASCII_FILE_TYPE)) {
      throw new IOException(AS400.replyText(ftp));
    }
  }
}
