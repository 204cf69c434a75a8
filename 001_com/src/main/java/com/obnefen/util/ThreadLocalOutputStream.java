/*
 * Routes each write, flush and close to an OutputStream chosen per calling thread: the stream that
 * thread registered with setThreadLocal, or the constructor's default when it has set none.
 * Threads sharing one instance can write to separate targets.
 */
package com.obnefen.util;

import java.io.IOException;
import java.io.OutputStream;

public class ThreadLocalOutputStream extends OutputStream {
  private OutputStream defaultOut;
  private ThreadLocal localOut = new ThreadLocal();
  
  public ThreadLocalOutputStream(OutputStream defaultOut) {
    super();
    this.defaultOut = defaultOut;
  }

  public OutputStream getThreadLocal() {
    // A thread that never called setThreadLocal, or set null, gets the default stream.
    OutputStream out = (OutputStream) localOut.get();
    if (out==null)
      return defaultOut;
    else
      return out;
  }

  public void setThreadLocal(OutputStream out) {
    localOut.set(out);
  }

  public void write(int b) throws IOException {
    getThreadLocal().write(b);
  }

  public void write(byte[] b) throws IOException {
    getThreadLocal().write(b);
  }

  public void write(byte[] b,
                      int off,
                      int len)
               throws IOException {
    getThreadLocal().write(b, off, len);
  }

  public void flush() throws IOException {
    getThreadLocal().flush();
  }

  public void close() throws IOException {
    getThreadLocal().close();
  }
}
