// Stand-in for IBM's Toolbox for Java class com.ibm.as400.access.AS400Message
// (net.sf.jt400:jt400). Not project code: one message (id and text) from a command's reply.
package com.ibm.as400.access;

public class AS400Message {
  private final String id;
  private final String text;

  AS400Message(String id, String text) {
    this.id = id;
    this.text = text;
  }

  public String getID() {
    return id;
  }

  public String getText() {
    return text;
  }
}
