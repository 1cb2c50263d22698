// Stand-in for IBM's Toolbox for Java class com.ibm.as400.access.AS400SecurityException
// (net.sf.jt400:jt400). Not project code: thrown when the host refuses the user or password.
package com.ibm.as400.access;

public class AS400SecurityException extends Exception {
  private static final long serialVersionUID = 1L;

  /** text is the host's reply to the refused sign-on. */
  AS400SecurityException(String text) {
    super(text);
  }
}
