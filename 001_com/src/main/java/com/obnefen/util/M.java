package com.obnefen.util;

/** Base64 (RFC 2045) decoding. */
public class M {

  static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

  /**
   * Decodes base64 text given as bytes. Characters outside the alphabet, such as line breaks, are
   * skipped, and decoding stops at the first '='.
   */
  public static byte[] decode(byte[] data) {
    byte[] out = new byte[data.length * 3 / 4 + 3];
    int len = 0;
    int bits = 0;
    int count = 0;
    for (int i = 0; i < data.length; i++) {
      char c = (char) (data[i] & 0xff);
      if (c == '=') {
        break;
      }
      int v = ALPHABET.indexOf(c);
      if (v < 0) {
        continue;
      }
      bits = (bits << 6) | v;
      count++;
      if (count == 4) {
        out[len++] = (byte) (bits >> 16);
        out[len++] = (byte) (bits >> 8);
        out[len++] = (byte) bits;
        bits = 0;
        count = 0;
      }
    }
    if (count == 3) {
      out[len++] = (byte) (bits >> 10);
      out[len++] = (byte) (bits >> 2);
    } else if (count == 2) {
      out[len++] = (byte) (bits >> 4);
    }
    byte[] result = new byte[len];
    System.arraycopy(out, 0, result, 0, len);
    return result;
  }
}
