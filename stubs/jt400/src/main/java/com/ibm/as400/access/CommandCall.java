// Stand-in for IBM's Toolbox for Java class com.ibm.as400.access.CommandCall
// (net.sf.jt400:jt400). Not project code: runs a CL command on the host stand-in as
// `RCMD command` on the system's shared FTP session.
package com.ibm.as400.access;

import java.beans.PropertyVetoException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.net.ftp.FTPReply;

public class CommandCall {
  /** A message line of the reply: `MSGID: text`, the id three letters/digits and four hex digits. */
  private static final Pattern MESSAGE = Pattern.compile("([A-Z][A-Z0-9]{2}[0-9A-F]{4}):\\s?(.*)");

  private final AS400 system;
  private AS400Message[] messageList = new AS400Message[0];

  public CommandCall(AS400 system) {
    if (system == null) throw new NullPointerException("system");
    this.system = system;
  }

  /**
   * Runs command. True when it ended normally (reply 2xx), false when it failed (4xx or 5xx);
   * either way getMessageList then holds the reply's messages.
   */
  public boolean run(String command) throws AS400SecurityException, ErrorCompletingRequestException,
      IOException, InterruptedException, PropertyVetoException {
    if (command == null) throw new NullPointerException("command");
    messageList = new AS400Message[0];
    Object[] reply = system.onSession(ftp -> {
      int code = ftp.sendCommand("RCMD", command);
      return new Object[] {code, ftp.getReplyStrings()};
    });
    int code = (Integer) reply[0];
    String[] lines = (String[]) reply[1];

    List<AS400Message> messages = new ArrayList<>();
    StringBuilder text = new StringBuilder();
    for (String raw : lines) {
      String line = AS400.stripReplyCode(raw);
      Matcher m = MESSAGE.matcher(line);
      if (m.matches()) messages.add(new AS400Message(m.group(1), m.group(2).trim()));
      if (!line.isEmpty()) text.append(text.length() > 0 ? " " : "").append(line);
    }

    if (FTPReply.isPositiveCompletion(code)) {
      messageList = messages.toArray(new AS400Message[0]);
      return true;
    }
    if (code >= 400 && code < 600) {
      // A failure whose reply holds no message line still reports the host's text.
      if (messages.isEmpty()) messages.add(new AS400Message("", text.toString()));
      messageList = messages.toArray(new AS400Message[0]);
      return false;
    }
    throw new ErrorCompletingRequestException("Unexpected reply " + code + " to RCMD: " + text);
  }

  /** The messages of the last command run; empty before the first. */
  public AS400Message[] getMessageList() {
    return messageList.clone();
  }
}
