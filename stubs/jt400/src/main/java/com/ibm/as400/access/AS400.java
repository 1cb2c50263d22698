// Stand-in for IBM's Toolbox for Java class com.ibm.as400.access.AS400 (net.sf.jt400:jt400).
// Not project code: it holds only the members the creator calls, with jt400's signatures,
// and reaches the host stand-in (stubs/ibmi-host) over FTP with commons-net.
package com.ibm.as400.access;

import java.beans.PropertyVetoException;
import java.io.IOException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * A system, user and password. Its services (central, sign-on, command, and the IFS browsing of
 * IFSJavaFile) share one FTP session with the host, opened by connectService or on first use.
 */
public class AS400 {
  public static final int COMMAND = 2;
  public static final int CENTRAL = 6;
  public static final int SIGNON = 7;

  private String systemName = "";
  private String userId = "";
  private String password = "";

  private final Object lock = new Object();
  private volatile FTPClient session;

  public AS400() {
  }

  public String getSystemName() {
    return systemName;
  }

  public void setSystemName(String systemName) throws PropertyVetoException {
    if (systemName == null) throw new NullPointerException("systemName");
    this.systemName = systemName;
  }

  public void setUserId(String userId) throws PropertyVetoException {
    if (userId == null) throw new NullPointerException("userId");
    this.userId = userId;
  }

  @Deprecated
  public void setPassword(String password) {
    if (password == null) throw new NullPointerException("password");
    this.password = password;
  }

  /** Logs in to the host and out again; refused credentials give the server's text. */
  public boolean validateSignon() throws AS400SecurityException, IOException {
    FTPClient ftp = open();
    close(ftp);
    return true;
  }

  /** Every service rides on the one shared FTP session; this opens it when it is not open. */
  public void connectService(int service) throws AS400SecurityException, IOException {
    synchronized (lock) {
      if (session == null || !session.isConnected()) {
        session = open();
      }
    }
  }

  public boolean isConnected() {
    FTPClient s = session;
    return s != null && s.isConnected();
  }

  /** Drops the shared session, so the system, user and password may be set anew. */
  public void resetAllServices() {
    synchronized (lock) {
      close(session);
      session = null;
    }
  }

  // ---- used by the other stand-in classes of this package ----

  interface HostTask<T> {
    T run(FTPClient ftp) throws IOException;
  }

  /**
   * Runs task on the shared session, one caller at a time. The session is opened when needed
   * and opened again when the host has dropped it (for instance after an idle timeout).
   */
  <T> T onSession(HostTask<T> task) throws AS400SecurityException, IOException {
    synchronized (lock) {
      FTPClient ftp = session;
      if (ftp != null) {
        try {
          if (!ftp.isConnected() || !FTPReply.isPositiveCompletion(ftp.noop())) {
            throw new IOException("session dropped");
          }
        } catch (IOException e) {
          close(ftp);
          session = ftp = null;
        }
      }
      if (ftp == null) {
        session = ftp = open();
      }
      return task.run(ftp);
    }
  }

  /** A new FTP session logged in with this object's system, user and password. */
  FTPClient open() throws AS400SecurityException, IOException {
    if (systemName.isEmpty()) throw new IllegalStateException("systemName is not set.");
    FTPClient ftp = new FTPClient();
    ftp.setControlEncoding("UTF-8");
    ftp.setConnectTimeout(30_000);
    ftp.connect(systemName, FTP.DEFAULT_PORT);
    try {
      if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
        throw new IOException(replyText(ftp));
      }
      if (!ftp.login(userId, password)) {
        throw new AS400SecurityException(replyText(ftp));
      }
      ftp.enterLocalPassiveMode();
      // Paths are IFS paths (/QSYS.LIB/L.LIB/O.T), as with the IBM i FTP server's name format 1.
      ftp.sendSiteCommand("NAMEFMT 1");
      return ftp;
    } catch (IOException | AS400SecurityException | RuntimeException e) {
      close(ftp);
      throw e;
    }
  }

  /** Logs out and disconnects, ignoring errors. */
  static void close(FTPClient ftp) {
    if (ftp == null) return;
    try {
      if (ftp.isConnected()) ftp.logout();
    } catch (IOException e) {
      // Closing anyway.
    }
    try {
      ftp.disconnect();
    } catch (IOException e) {
      // Already closed.
    }
  }

  /** The last reply's lines without their reply codes. */
  static String replyText(FTPClient ftp) {
    String[] lines = ftp.getReplyStrings();
    if (lines == null || lines.length == 0) return "No reply from the host.";
    StringBuilder text = new StringBuilder();
    for (String line : lines) {
      if (text.length() > 0) text.append('\n');
      text.append(stripReplyCode(line));
    }
    return text.toString();
  }

  static String stripReplyCode(String line) {
    if (line.length() >= 4 && Character.isDigit(line.charAt(0)) && Character.isDigit(line.charAt(1))
        && Character.isDigit(line.charAt(2)) && (line.charAt(3) == '-' || line.charAt(3) == ' ')) {
      line = line.substring(4);
    }
    return line.trim();
  }
}
