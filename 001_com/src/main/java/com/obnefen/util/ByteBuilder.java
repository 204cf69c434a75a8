package com.obnefen.util;

/** Builds a byte string one byte at a time. */
public class ByteBuilder {
    protected U buffer = new U();

    public ByteBuilder append(byte b) {
        buffer.append(b);
        return this;
    }

    public byte[] toByteArray() {
        return buffer.getContents();
    }

    /** The bytes appended so far as a {@link NameComponent}. */
    public NameComponent toByteString() {
        return new NameComponent(buffer.getContents());
    }
}
