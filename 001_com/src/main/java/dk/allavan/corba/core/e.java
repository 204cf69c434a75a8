package dk.allavan.corba.core;

/**
 * A growable byte buffer for GIOP messages. pos and limit are indexes into data; off marks
 * where the message starts, and position() counts from there (CDR alignment is relative to it).
 */
public class e {
    public byte[] data;
    public int off;
    public int pos;
    int limit;

    /**
     * An empty buffer with room for size bytes.
     */
    public e(int size) {
        this(new byte[size], 0, 0);
    }

    /**
     * A buffer over len bytes of data starting at off.
     */
    public e(byte[] data, int off, int len) {
        this.data = data;
        this.off = off;
        this.pos = off;
        this.limit = off + len;
    }

    public byte[] array() {
        return data;
    }

    public int arrayOffset() {
        return off;
    }

    public void arrayOffset(int off) {
        this.off = off;
    }

    public int offset() {
        return off;
    }

    /** Moves the start of the message by delta bytes, e.g. back over a reserved header. */
    public void offset(int delta) {
        off += delta;
    }

    public int absolutePosition() {
        return pos;
    }

    public void absolutePosition(int pos) {
        this.pos = pos;
    }

    /** Position relative to the start of the message. */
    public int position() {
        return pos - off;
    }

    public void position(int position) {
        this.pos = off + position;
    }

    public int limit() {
        return limit;
    }

    public void limit(int limit) {
        this.limit = limit;
    }

    public int remaining() {
        return limit - pos;
    }

    public boolean hasRemaining() {
        return pos < limit;
    }

    public void advance(int n) {
        pos += n;
    }

    /** Moves back to the start of the message. */
    public void reset() {
        pos = off;
    }

    /**
     * Extends the limit by n bytes, enlarging the array when it is too small.
     */
    public void grow(int n) {
        int new_limit = limit + n;
        if (new_limit > data.length) {
            int size = data.length * 2;
            if (size < new_limit)
                size = new_limit;
            byte[] tmp = new byte[size];
            System.arraycopy(data, 0, tmp, 0, limit);
            data = tmp;
        }
        limit = new_limit;
    }

    /** A second view of the same bytes with its own positions. */
    public e duplicate() {
        e dup = new e(data, off, limit - off);
        dup.pos = pos;
        return dup;
    }

    /** Makes the bytes written so far readable: limit becomes pos, pos goes back to the start. */
    public e flip() {
        limit = pos;
        pos = off;
        return this;
    }

    /** A copy of the bytes from the start of the message up to pos. */
    public byte[] getByteArray() {
        byte[] result = new byte[pos - off];
        System.arraycopy(data, off, result, 0, result.length);
        return result;
    }

    public void putByte(byte b) {
        data[pos++] = b;
    }

    public void put(byte[] src, int offset, int length) {
        System.arraycopy(src, offset, data, pos, length);
        pos += length;
    }

    public void putShort(short v) {
        data[pos++] = (byte) (v >>> 8);
        data[pos++] = (byte) v;
    }

    public void putInt(int v) {
        data[pos++] = (byte) (v >>> 24);
        data[pos++] = (byte) (v >>> 16);
        data[pos++] = (byte) (v >>> 8);
        data[pos++] = (byte) v;
    }

    public void putLong(long v) {
        putInt((int) (v >>> 32));
        putInt((int) v);
    }

    public void putFloat(float v) {
        putInt(Float.floatToIntBits(v));
    }

    public void putDouble(double v) {
        putLong(Double.doubleToLongBits(v));
    }

    public String toString() {
        return "buffer[off=" + off + ", pos=" + pos + ", limit=" + limit + ", size=" + data.length + "]";
    }
}
