package com.obnefen.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects several problems so they can be reported, or thrown, together. Each entry is a
 * message, an exception or both; a collected a_2 contributes all of its entries.
 */
public class a_2 extends Exception {

  private final String title;
  private final List messages = new ArrayList();
  private final List causes = new ArrayList();

  public a_2() {
    this(null);
  }

  /** The title heads the message of the collected problems, e.g. "assign env entries". */
  public a_2(String title) {
    super(title);
    this.title = title;
  }

  public void add(String message) {
    add(message, null);
  }

  public void add(Throwable ex) {
    if (ex instanceof a_2) {
      a_2 other = (a_2) ex;
      messages.addAll(other.messages);
      causes.addAll(other.causes);
      return;
    }
    add(ex.getMessage() != null ? ex.getMessage() : ex.toString(), ex);
  }

  /** ex may be null for a problem that has no exception. */
  public void add(String message, Throwable ex) {
    messages.add(message);
    causes.add(ex);
    if (ex != null && getCause() == null) {
      initCause(ex);
    }
  }

  public boolean isEmpty() {
    return messages.isEmpty();
  }

  public int getErrorCount() {
    return messages.size();
  }

  /** The title, if any, followed by one line per problem. */
  public String getMessage() {
    StringBuffer sb = new StringBuffer();
    if (title != null) {
      sb.append(title).append(':');
    }
    for (int i = 0; i < messages.size(); i++) {
      if (sb.length() > 0) {
        sb.append('\n');
      }
      sb.append(messages.get(i));
      Throwable ex = (Throwable) causes.get(i);
      if (ex != null && ex.getMessage() != messages.get(i)) {
        sb.append(" (").append(ex).append(')');
      }
    }
    return sb.toString();
  }
}
