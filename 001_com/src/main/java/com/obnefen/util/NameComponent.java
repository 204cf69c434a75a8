package com.obnefen.util;

/**
 * An immutable string of bytes, such as an object key; compared by content.
 */
public class NameComponent {
    protected final byte[] bytes;

    /** The bytes of the string in the platform encoding. */
    public NameComponent(String s) {
        this.bytes = s.getBytes();
    }

    public NameComponent(byte[] bytes) {
        this.bytes = (byte[]) bytes.clone();
    }

    public int length() {
        return bytes.length;
    }

    public byte byteAt(int index) {
        return bytes[index];
    }

    /** Returns a copy of the bytes. */
    public byte[] toByteArray() {
        return (byte[]) bytes.clone();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof NameComponent)) {
            return false;
        }
        return java.util.Arrays.equals(bytes, ((NameComponent) obj).bytes);
    }

    public int hashCode() {
        return java.util.Arrays.hashCode(bytes);
    }

    public String toString() {
        return new String(bytes);
    }
}
