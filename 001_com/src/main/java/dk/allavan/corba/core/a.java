package dk.allavan.corba.core;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Hex formatting of byte arrays for logs, IOR strings and dumps.
 */
public final class a {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private a() {
    }

    public static String byteArrayToHex(byte[] data) {
        return byteArrayToHex(data, 0, data.length);
    }

    public static String byteArrayToHex(byte[] data, int off, int len) {
        StringBuffer sb = new StringBuffer(len * 2);
        for (int i = off; i < off + len; i++) {
            sb.append(HEX[(data[i] >> 4) & 0xF]);
            sb.append(HEX[data[i] & 0xF]);
        }
        return sb.toString();
    }

    /**
     * Parses pairs of hex digits; upper and lower case are accepted.
     */
    public static byte[] hexToByteArray(String hex) {
        int len = hex.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0)
                throw new NumberFormatException("not a hex digit at " + (2 * i) + " in " + hex);
            result[i] = (byte) ((hi << 4) | lo);
        }
        return result;
    }

    /**
     * A dump of len bytes from off: 16 bytes a line, in hex and as printable characters.
     */
    public static String printArray(byte[] data, int off, int len) {
        StringBuffer sb = new StringBuffer();
        for (int line = 0; line < len; line += 16) {
            StringBuffer chars = new StringBuffer();
            for (int i = 0; i < 16; i++) {
                if (line + i < len) {
                    byte b = data[off + line + i];
                    sb.append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]).append(' ');
                    chars.append(b >= 32 && b < 127 ? (char) b : '.');
                } else {
                    sb.append("   ");
                }
            }
            sb.append(' ').append(chars).append('\n');
        }
        return sb.toString();
    }

    /**
     * Prints a dump of data, each line led by indent.
     */
    public static void printHex(PrintStream ps, String indent, byte[] data) {
        String dump = printArray(data, 0, data.length);
        int start = 0;
        int nl;
        while ((nl = dump.indexOf('\n', start)) >= 0) {
            ps.println(indent + dump.substring(start, nl));
            start = nl + 1;
        }
    }

    /**
     * Prints a dump of data, each line led by indent.
     */
    public static void printHex(PrintWriter pw, String indent, byte[] data) {
        String dump = printArray(data, 0, data.length);
        int start = 0;
        int nl;
        while ((nl = dump.indexOf('\n', start)) >= 0) {
            pw.println(indent + dump.substring(start, nl));
            start = nl + 1;
        }
    }
}
