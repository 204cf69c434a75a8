package com.obnefen.jaxrpc.util;

/**
 * Hexadecimal encoding as used by xsd:hexBinary: two digits per byte, upper case on output,
 * either case on input.
 */
public class c_2 {

    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    private c_2() {
    }

    public static String encode(byte[] data) {
        StringBuffer sb = new StringBuffer(data.length * 2);
        for (int i = 0; i < data.length; i++) {
            sb.append(DIGITS[(data[i] >> 4) & 0x0f]);
            sb.append(DIGITS[data[i] & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * Leading and trailing whitespace is ignored. An odd number of digits or a character that is
     * not a hex digit throws IllegalArgumentException.
     */
    public static byte[] decode(String text) {
        text = text.trim();
        if (text.length() % 2 != 0) {
            throw new IllegalArgumentException("hexBinary value has an odd number of digits: " + text);
        }
        byte[] data = new byte[text.length() / 2];
        for (int i = 0; i < data.length; i++) {
            int high = Character.digit(text.charAt(2 * i), 16);
            int low = Character.digit(text.charAt(2 * i + 1), 16);
            if (high == -1 || low == -1) {
                throw new IllegalArgumentException("Invalid hexBinary value: " + text);
            }
            data[i] = (byte) ((high << 4) | low);
        }
        return data;
    }
}
