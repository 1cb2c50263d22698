// Stand-in for IBM's Toolbox for Java class com.ibm.as400.access.ErrorCompletingRequestException
// (net.sf.jt400:jt400). Not project code: declared by CommandCall.run as in jt400, thrown when
// the host gives a reply that is neither a completion nor a failure of the command.
package com.ibm.as400.access;

public class ErrorCompletingRequestException extends Exception {
  private static final long serialVersionUID = 1L;

  ErrorCompletingRequestException(String text) {
    super(text);
  }
}
