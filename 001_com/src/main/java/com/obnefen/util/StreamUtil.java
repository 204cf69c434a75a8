package com.obnefen.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

/** Stream helpers. */
public class StreamUtil {

  static final int BUF_SIZE = 8192;

  /** Copies everything left in <code>in</code> to <code>out</code>; neither is closed. */
  public static void copyStream(InputStream in, OutputStream out) throws IOException {
    byte[] buf = A.allocByteArray(BUF_SIZE);
    try {
      int len;
      while ((len = in.read(buf)) != -1) {
        out.write(buf, 0, len);
      }
    }
    finally {
      A.release(buf);
    }
  }

  /** Copies every char left in <code>in</code> to <code>out</code>; neither is closed. */
  public static void copyStream(Reader in, Writer out) throws IOException {
    char[] buf = A.allocCharArray(BUF_SIZE);
    try {
      int len;
      while ((len = in.read(buf)) != -1) {
        out.write(buf, 0, len);
      }
    }
    finally {
      A.release(buf);
    }
  }
}
