package com.obnefen.eas.api.metamodel;

import java.io.CharArrayWriter;
import java.io.PrintWriter;

import javax.servlet.UnavailableException;

/**
 * 
 * <PRE>
 * 
 * An <CODE>UnavailableException</CODE> whose message carries the given text
 * followed by the HTML-escaped stack trace of the cause.
 * 
 * </PRE>
 * 
 */
public class InternalServletException extends UnavailableException {
 // Constructor ////////////////////////////////////////////////////////////
  public InternalServletException( String text) {
    this( text, null );
  }

  public InternalServletException( Throwable t) {
    this(null, t);
  }

  public InternalServletException( String text, Throwable t ) {
    // The 10 is UnavailableException's unavailability period in seconds, which marks the failure
    // as temporary rather than permanent.
    super( makeString(text, t), 10 );
    // The cause stays reachable through getCause as well as appearing as text in the message. A
    // null cause is recorded as null.
    this.initCause(t);
  }

  // Utility Methods ////////////////////////////////////////////////////////
  static String makeString(String text, Throwable t) {
    // Validate
    if (text == null)
      text = "";

    // Without a cause the message is just the text, with a null text turned into an empty one.
    if (t == null)
      return text;

    CharArrayWriter caw = new CharArrayWriter();
    PrintWriter pw = new PrintWriter(caw);
    // printStackTrace writes only to a stream or writer, so the trace is captured in memory to get
    // it as a string.
    t.printStackTrace(pw);
    pw.close();

    return text + convertHtml( caw.toString() );
  }
  
  /**
   * Only < and > are escaped; ampersands and quotes pass through unchanged. For example,
   * "List<String>" becomes "List&lt;String&gt;".
   */
  static String convertHtml(String text) {
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '<') {
        buf.append("&lt;");
      } else if (text.charAt(i) == '>') {
        buf.append("&gt;");
      }
      else {
        buf.append(text.charAt(i));
      }
    }
    return (buf.toString());
  }
  
}
