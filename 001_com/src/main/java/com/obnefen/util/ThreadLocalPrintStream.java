/*
 * Acts as a PrintStream whose output goes to a stream chosen per calling thread: the PrintStream
 * that thread registered via setThreadLocal, or the default passed to the constructor. Every
 * write, print, println, flush, close and checkError call is forwarded to that stream, so
 * formatting and error state live in the target rather than here. A thread's choice holds until it
 * calls setThreadLocal again.
 */
package com.obnefen.util;

import java.io.OutputStream;
import java.io.PrintStream;

public class ThreadLocalPrintStream extends PrintStream {
  private PrintStream defaultPrintStream;
  private ThreadLocal localPrintStream = new ThreadLocal();
  
  public ThreadLocalPrintStream(PrintStream defaultPrintStream) {
    // No stream of its own is handed to the superclass; output reaches a target only through the
    // overridden methods, which all delegate.
    super((OutputStream)null);
    this.defaultPrintStream = defaultPrintStream;
  }
  
  public void setThreadLocal(PrintStream out) {
    localPrintStream.set(out);
  }

  public PrintStream getThreadLocal() {
    PrintStream out = (PrintStream) localPrintStream.get();
    if (out==null)
      return defaultPrintStream;
    else
      return out;
  }
  
  public void flush() {
    getThreadLocal().flush();
  }

  public void close() {
    getThreadLocal().close();
  }

  /**
   * Error state is read from the current thread's target, so two threads may see different
   * results.
   */
  public boolean checkError() {
    return getThreadLocal().checkError();
  }

  protected void setError() {
    // Error flags belong to the delegated streams, which checkError consults, so setting one on
    // this wrapper is refused.
    throw new IllegalStateException("should not be called");
  }

  public void write(int b) {
    getThreadLocal().write(b);
  }

  public void write(byte[] buf,
                    int off,
                    int len) {
    getThreadLocal().write(buf, off, len);
  }

  public void print(boolean b) {
    getThreadLocal().print(b);
  }

  public void print(char c) {
    getThreadLocal().print(c);
  }

  public void print(int i) {
    getThreadLocal().print(i);
  }

  public void print(long l) {
    getThreadLocal().print(l);
  }

  public void print(float f) {
    getThreadLocal().print(f);
  }

  public void print(double d) {
    getThreadLocal().print(d);
  }

  public void print(char s[]) {
    getThreadLocal().print(s);
  }

  public void print(String s) {
    getThreadLocal().print(s);
  }

  public void print(Object obj) {
    getThreadLocal().print(obj);
  }

  public void println() {
    getThreadLocal().println();
  }

  public void println(boolean x) {
    getThreadLocal().println(x);
  }

  public void println(char x) {
    getThreadLocal().println(x);
  }

  public void println(int x) {
    getThreadLocal().println(x);
  }

  public void println(long x) {
    getThreadLocal().println(x);
  }

  public void println(float x) {
    getThreadLocal().println(x);
  }

  public void println(double x) {
    getThreadLocal().println(x);
  }

  public void println(char x[]) {
    getThreadLocal().println(x);
  }

  public void println(String x) {
    getThreadLocal().println(x);
  }

  public void println(Object x) {
    getThreadLocal().println(x);
  }
}
