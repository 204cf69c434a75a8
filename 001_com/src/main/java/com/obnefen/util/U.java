package com.obnefen.util;

/** A growable byte buffer. */
public class U {
    protected byte[] contents = new byte[32];
    protected int length = 0;

    /** Appends the char as one byte (its low eight bits). */
    public void append(char c) {
        append((byte) c);
    }

    public void append(byte b) {
        if (length == contents.length) {
            byte[] bigger = new byte[contents.length * 2];
            System.arraycopy(contents, 0, bigger, 0, length);
            contents = bigger;
        }
        contents[length++] = b;
    }

    /** Returns a copy of the bytes appended so far. */
    public byte[] getContents() {
        byte[] result = new byte[length];
        System.arraycopy(contents, 0, result, 0, length);
        return result;
    }
}
