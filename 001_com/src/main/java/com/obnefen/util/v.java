package com.obnefen.util;

/** Byte and hex helpers. */
public class v {

  static final char[] HEX = "0123456789abcdef".toCharArray();

  /** The bytes from off, len of them, as two lower-case hex digits each. */
  public static String toHexString(byte[] bytes, int off, int len) {
    StringBuffer buf = new StringBuffer(len * 2);
    for (int i = off; i < off + len; i++) {
      buf.append(HEX[(bytes[i] >> 4) & 0xf]);
      buf.append(HEX[bytes[i] & 0xf]);
    }
    return buf.toString();
  }

  /** The value of a hex digit, or -1 when c is none. */
  public static int charToInt(char c) {
    if (c >= '0' && c <= '9') return c - '0';
    if (c >= 'a' && c <= 'f') return c - 'a' + 10;
    if (c >= 'A' && c <= 'F') return c - 'A' + 10;
    return -1;
  }

  /**
   * A dump of len bytes from off, sixteen to a line: the offset, the bytes in hex and the
   * printable ones as characters.
   */
  public static String printArray(byte[] bytes, int off, int len) {
    StringBuffer buf = new StringBuffer();
    for (int line = 0; line < len; line += 16) {
      String pos = Integer.toHexString(line);
      for (int p = pos.length(); p < 4; p++) buf.append('0');
      buf.append(pos).append(": ");
      StringBuffer text = new StringBuffer();
      for (int i = line; i < line + 16; i++) {
        if (i < len) {
          byte b = bytes[off + i];
          buf.append(HEX[(b >> 4) & 0xf]).append(HEX[b & 0xf]).append(' ');
          text.append(b >= 32 && b < 127 ? (char) b : '.');
        } else {
          buf.append("   ");
        }
      }
      buf.append(' ').append(text).append('\n');
    }
    return buf.toString();
  }
}
