/*
 * Keeps the valuetype marshalling state of one CdrOutputStream: where each value's tag went, how
 * deeply values nest, and whether the current value is chunked. write picks how a value's state is
 * written from its Java type. It then closes any open chunk, records the tag position, and writes
 * the tag and one repository id before the state. A chunked value ends with an end tag of minus
 * its depth. checkBeginChunk opens a chunk lazily, and endChunk backfills its length.
 */
package dk.allavan.corba.core;

import java.io.Serializable;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.rmi.CORBA.Util;
import javax.rmi.CORBA.ValueHandler;

import org.omg.CORBA.CustomMarshal;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.portable.BoxedValueHelper;
import org.omg.CORBA.portable.StreamableValue;
import org.omg.CORBA.portable.ValueBase;

/**
 * Writes valuetypes to a CDR stream: the value tag with one repository id, the state (chunked
 * for custom marshalled values and everything nested in them), and indirections for values
 * written before.
 */
class ValueWriter {
    /**
     * Flags are combined by OR, so a chunked value's tag is 0x7fffff0a and an unchunked one's is
     * 0x7fffff02.
     */
    static final int VALUE_TAG = 0x7fffff00;
    static final int SINGLE_REPID = 0x02;
    static final int CHUNKED = 0x08;
    static final int INDIRECTION = 0xffffffff;
    static final String WSTRING_REPID = "IDL:omg.org/CORBA/WStringValue:1.0";

    final CdrOutputStream out;
    /** value -> stream position of its tag (Integer) */
    private final Map written = new IdentityHashMap();

    /**
     * Depth of the value being written: 1 for an outermost value, 2 for a value inside it; the end
     * tag is its negation.
     */
    private int nesting;
    private boolean chunking;
    /**
     * inChunk tells whether a chunk is open; chunkSizePos is where that chunk's placeholder length
     * starts.
     */
    private boolean inChunk;
    private int chunkSizePos;
    private ValueHandler valueHandler;

    ValueWriter(CdrOutputStream out) {
        this.out = out;
    }

    private ValueHandler valueHandler() {
        if (valueHandler == null)
            valueHandler = Util.createValueHandler();
        return valueHandler;
    }

    /**
     * Opens a chunk before data is written inside a chunked value.
     */
    void checkBeginChunk() {
        if (chunking && !inChunk) {
            inChunk = true;
            // A zero length is reserved for endChunk to fill in; taking pos - 4 after the write
            // points at the placeholder itself.
            out.write_long(0);
            chunkSizePos = out.buf.pos - 4;
        }
    }

    private void endChunk() {
        if (!inChunk)
            return;
        inChunk = false;
        // Example: a placeholder at 40 and pos at 56 give a 12 byte chunk, stored most significant
        // byte first.
        int size = out.buf.pos - chunkSizePos - 4;
        if (size == 0) {
            // nothing was written into it: drop the chunk header
            out.buf.pos = chunkSizePos;
            return;
        }
        byte[] d = out.buf.data;
        d[chunkSizePos] = (byte) (size >>> 24);
        d[chunkSizePos + 1] = (byte) (size >>> 16);
        d[chunkSizePos + 2] = (byte) (size >>> 8);
        d[chunkSizePos + 3] = (byte) size;
    }

    void writeValue(Serializable value, String repId) {
        write(value, repId, null);
    }

    void writeValue(Serializable value, Class clazz) {
        write(value, null, null);
    }

    void writeValue(Serializable value, BoxedValueHelper helper) {
        write(value, helper == null ? null : helper.get_id(), helper);
    }

    private void write(Serializable value, String repId, BoxedValueHelper helper) {
        // A null value is written as the null tag 0.
        if (value == null) {
            out.write_long(0);
            return;
        }
        // Lookup is by identity, so an equal but distinct object is written again in full.
        Integer earlier = (Integer) written.get(value);
        if (earlier != null) {
            out.write_long(INDIRECTION);
            // The offset counts from its own position: a tag at 100 and the marker at 200 give
            // here = 204 and an offset of -104.
            int here = out.buf.pos;
            out.write_long(earlier.intValue() - here);
            return;
        }

        // Inside a chunked value every nested value is chunked too.
        boolean chunked = chunking;
        int kind;
        if (helper != null) {
            kind = 1;
        } else if (value instanceof String) {
            kind = 2;
            repId = WSTRING_REPID;
        } else if (value instanceof StreamableValue) {
            kind = 3;
            repId = ((ValueBase) value)._truncatable_ids()[0];
        } else if (value instanceof CustomMarshal) {
            kind = 4;
            repId = ((ValueBase) value)._truncatable_ids()[0];
            chunked = true;
        } else {
            kind = 5;
            value = valueHandler().writeReplace(value);
            repId = valueHandler().getRMIRepositoryID(value.getClass());
            // The repository id and the custom marshalling test are taken from the replacement's
            // class.
            chunked |= valueHandler().isCustomMarshaled(value.getClass());
        }

        // the tag and type information are never inside a chunk
        endChunk();
        // Chunking is switched off while the tag and id are written, so checkBeginChunk opens no
        // chunk for them.
        boolean outer = chunking;
        chunking = false;
        out.__align(4);
        int tagPos = out.buf.pos;
        // Recorded before the state is written, so a reference back to this value from inside its
        // own state becomes an indirection.
        written.put(value, new Integer(tagPos));
        out.write_long(VALUE_TAG | SINGLE_REPID | (chunked ? CHUNKED : 0));
        out.write_string(repId);

        nesting++;
        chunking = chunked;
        try {
            switch (kind) {
            case 1:
                helper.write_value(out, value);
                break;
            case 2:
                out.write_wstring((String) value);
                break;
            case 3:
                ((StreamableValue) value)._write(out);
                break;
            case 4:
                ((CustomMarshal) value).marshal(out);
                break;
            default:
                valueHandler().writeValue(out, value);
            }
        } catch (ClassCastException ex) {
            throw new MARSHAL("cannot write value " + value.getClass().getName() + ": " + ex);
        }
        if (chunked) {
            endChunk();
            chunking = false;
            // The end tag lies outside any chunk; after it the enclosing value's next data has to
            // open a new chunk.
            out.write_long(-nesting);
        }
        nesting--;
        chunking = outer;
    }
}
