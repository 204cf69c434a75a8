package com.obnefen.jaxrpc.util;

import java.io.ByteArrayOutputStream;

/**
 * Base64 encoding as used by xsd:base64Binary and SOAP encoded base64 (RFC 2045 alphabet, with
 * '=' padding). Decoding skips whitespace, so line-broken input is accepted.
 */
public class Base64Utils {

    private static final char[] ALPHABET =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    private static final int[] VALUES = new int[128];

    static {
        for (int i = 0; i < VALUES.length; i++) {
            VALUES[i] = -1;
        }
        for (int i = 0; i < ALPHABET.length; i++) {
            VALUES[ALPHABET[i]] = i;
        }
    }

    private Base64Utils() {
    }

    /**
     * Encodes the bytes without line breaks, e.g. "Man" gives "TWFu".
     */
    public static String byteArrayToBase64(byte[] data) {
        StringBuffer sb = new StringBuffer((data.length + 2) / 3 * 4);
        for (int i = 0; i < data.length; i += 3) {
            int b0 = data[i] & 0xff;
            int b1 = i + 1 < data.length ? data[i + 1] & 0xff : 0;
            int b2 = i + 2 < data.length ? data[i + 2] & 0xff : 0;
            sb.append(ALPHABET[b0 >> 2]);
            sb.append(ALPHABET[((b0 & 0x03) << 4) | (b1 >> 4)]);
            sb.append(i + 1 < data.length ? ALPHABET[((b1 & 0x0f) << 2) | (b2 >> 6)] : '=');
            sb.append(i + 2 < data.length ? ALPHABET[b2 & 0x3f] : '=');
        }
        return sb.toString();
    }

    /**
     * Decodes Base64 text; whitespace is skipped and decoding stops at the first '='. Any other
     * character outside the alphabet throws IllegalArgumentException.
     */
    public static byte[] base64ToByteArray(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(text.length() * 3 / 4);
        int buffer = 0;
        int bits = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '=') {
                break;
            }
            if (Character.isWhitespace(c)) {
                continue;
            }
            int value = c < VALUES.length ? VALUES[c] : -1;
            if (value == -1) {
                throw new IllegalArgumentException("Invalid Base64 character '" + c + "' at " + i);
            }
            buffer = (buffer << 6) | value;
            bits += 6;
            if (bits >= 8) {
                bits -= 8;
                out.write((buffer >> bits) & 0xff);
            }
        }
        return out.toByteArray();
    }
}
