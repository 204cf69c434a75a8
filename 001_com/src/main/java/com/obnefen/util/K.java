package com.obnefen.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.log4j.Category;

/**
 * Thread dumps of the running virtual machine: every live thread with its state and the stack
 * it is running.
 */
public class K {

  /**
   * Prints the dump to out and, when log is given, writes it to log at info level as well.
   */
  public static void dumpThreads(PrintWriter out, Category log) {
    StringWriter buf = new StringWriter();
    PrintWriter pw = new PrintWriter(buf);
    Map traces = Thread.getAllStackTraces();
    Thread[] threads = (Thread[]) traces.keySet().toArray(new Thread[traces.size()]);
    Arrays.sort(threads, new Comparator() {
      public int compare(Object a, Object b) {
        return ((Thread) a).getName().compareTo(((Thread) b).getName());
      }
    });
    pw.println("Full thread dump (" + threads.length + " threads)");
    for (int i = 0; i < threads.length; i++) {
      Thread t = threads[i];
      pw.println();
      pw.println("\"" + t.getName() + "\"" + (t.isDaemon() ? " daemon" : "") + " prio="
          + t.getPriority() + " id=" + t.getId() + " " + t.getState());
      StackTraceElement[] stack = (StackTraceElement[]) traces.get(t);
      for (int j = 0; stack != null && j < stack.length; j++) {
        pw.println("\tat " + stack[j]);
      }
    }
    pw.flush();
    out.print(buf.toString());
    out.flush();
    if (log != null) {
      log.info(buf.toString());
    }
  }

  /** The same dump as a list of lines. */
  public static List dumpThreads() {
    StringWriter buf = new StringWriter();
    dumpThreads(new PrintWriter(buf), null);
    List lines = new ArrayList();
    StringTokenizer st = new StringTokenizer(buf.toString(), "\n");
    while (st.hasMoreTokens()) {
      lines.add(st.nextToken());
    }
    return lines;
  }
}
