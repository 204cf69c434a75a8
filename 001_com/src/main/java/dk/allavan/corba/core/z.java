/*
 * Decodes CORBA valuetypes from a CdrInputStream. read takes a value tag, resolves indirections to
 * values already seen, reads the optional codebase and repository ids, then reads the state,
 * possibly split into chunks, and skips to its matching end tag. Values and strings are recorded
 * by the stream position of their tag or length, so later indirections can point back at them.
 * readState builds the value through a boxed-value helper, as a wide string, through the RMI
 * ValueHandler, through a registered factory, or from the class an IDL id names. nesting, chunked
 * and chunkEnd hold the chunk state of the value being read; read saves and restores them around
 * each nested value.
 */
package dk.allavan.corba.core;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.rmi.CORBA.Util;
import javax.rmi.CORBA.ValueHandler;

import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.portable.BoxedValueHelper;
import org.omg.CORBA.portable.CustomValue;
import org.omg.CORBA.portable.IndirectionException;
import org.omg.CORBA.portable.StreamableValue;
import org.omg.CORBA.portable.ValueFactory;

/**
 * Reads valuetypes from a CDR stream: value tags with or without type information and
 * codebase, chunked state, indirections to values and repository ids read before.
 */
class z {
    /**
     * Tags from 0x7fffff00 upward mark a value; the low bits are flags: 0x01 codebase follows,
     * 0x06 type information, 0x08 chunked state.
     */
    static final int VALUE_TAG = 0x7fffff00;
    /**
     * This is -1 as an int and is followed by an offset counted from the offset's own position.
     * For example, an offset at 100 holding -40 points at 60.
     */
    static final int INDIRECTION = 0xffffffff;

    final ORB orb;
    final CdrInputStream in;
    /** stream position (Integer) -> value read there */
    private final Map values = new HashMap();
    /** stream position (Integer) -> repository id or codebase string read there */
    private final Map strings = new HashMap();

    /**
     * The depth of the value being read. End tags carry the negated depth, so -1 closes an
     * outermost chunked value.
     */
    private int nesting;
    private boolean chunked;
    /** absolute end of the current chunk, or -1 outside chunks */
    private int chunkEnd = -1;
    /**
     * Created on first use by an RMI value.
     */
    private ValueHandler valueHandler;

    z(ORB orb, CdrInputStream in) {
        this.orb = orb;
        this.in = in;
    }

    private ValueHandler valueHandler() {
        if (valueHandler == null)
            valueHandler = Util.createValueHandler();
        return valueHandler;
    }

    /**
     * At the end of a chunk, moves into the next chunk if one follows.
     */
    void checkChunk() {
        // This acts only when inside a chunk and at or past its end.
        if (!chunked || chunkEnd < 0 || in.buf.pos < chunkEnd)
            return;
        int save = in.buf.pos;
        int len = in.__read_long(true);
        // A positive number below VALUE_TAG is a chunk length. For example, a length of 16 read at
        // 200 gives a chunkEnd of 220 (200 + 4 + 16).
        if (len > 0 && len < VALUE_TAG) {
            chunkEnd = in.buf.pos + len;
        } else {
            // a value tag or an end tag: not chunk data
            in.buf.pos = save;
            chunkEnd = -1;
        }
    }

    /**
     * How many of len bytes may be read before the current chunk ends.
     */
    int checkChunk(int len) {
        checkChunk();
        if (!chunked || chunkEnd < 0)
            return len;
        // For example, with chunkEnd 220, pos 212 and len 16, only 8 bytes are allowed.
        int avail = chunkEnd - in.buf.pos;
        return avail < len ? avail : len;
    }

    Serializable readValue() {
        return read(null, null);
    }

    Serializable readValue(String repId) {
        return read(repId, null);
    }

    Serializable readValue(BoxedValueHelper helper) {
        return read(helper.get_id(), helper);
    }

    /**
     * Reads the state of a value into the given instance, which must be a StreamableValue.
     */
    void readValue(Serializable value) {
        Serializable result = read(null, null);
        // The identity check applies only when both the read value and the target are
        // StreamableValues.
        if (result instanceof StreamableValue && value instanceof StreamableValue && result != value)
            throw new MARSHAL("value read into another instance");
    }

    private String readString() {
        in.__align(4);
        int pos = in.buf.pos;
        int len = in.__read_long(true);
        if (len == INDIRECTION) {
            int here = in.buf.pos;
            int offset = in.__read_long(true);
            String s = (String) strings.get(new Integer(here + offset));
            if (s == null)
                throw new MARSHAL("bad string indirection");
            return s;
        }
        // This rewinds to the length so read_string reads it again with the characters.
        in.buf.pos = pos;
        String s = in.read_string();
        // The string is recorded at the position of its length, which is where a later indirection
        // points.
        strings.put(new Integer(pos), s);
        return s;
    }

    private Serializable read(String expectedId, BoxedValueHelper helper) {
        checkChunk();
        in.__align(4);
        int tagPos = in.buf.pos;
        int tag = in.__read_long(true);
        // Tag 0 is the null value.
        if (tag == 0)
            return null;
        if (tag == INDIRECTION) {
            int here = in.buf.pos;
            int offset = in.__read_long(true);
            Integer target = new Integer(here + offset);
            Serializable earlier = (Serializable) values.get(target);
            // An offset to a position where no value has been recorded raises IndirectionException
            // with that position.
            if (earlier == null)
                throw new IndirectionException(here + offset);
            return earlier;
        }
        // Every other tag below VALUE_TAG, including negatives other than -1, is rejected.
        if (tag < VALUE_TAG)
            throw new MARSHAL("bad value tag 0x" + Integer.toHexString(tag));

        // the type information is outside any chunk
        boolean outerChunked = chunked;
        int outerEnd = chunkEnd;
        // Chunking is off while the codebase and ids are read; the outer state comes back in the
        // finally.
        chunked = false;

        String codebase = null;
        if ((tag & 0x01) != 0)
            codebase = readString();
        String repId = expectedId;
        // 0x02 means one id and 0x06 a list whose first id is used; 0x00 or 0x04 keeps expectedId.
        // For example, tag 0x7fffff0a is chunked with one id.
        switch (tag & 0x06) {
        case 0x02:
            repId = readString();
            break;
        case 0x06: {
            int count = in.read_long();
            for (int i = 0; i < count; i++) {
                String id = readString();
                if (i == 0)
                    repId = id;
            }
            break;
        }
        }
        if (repId == null)
            throw new MARSHAL("value without type information");

        // Incremented before the state is read, so end tags are compared against this value's
        // depth.
        nesting++;
        chunked = (tag & 0x08) != 0;
        chunkEnd = -1;
        if (chunked) {
            int len = in.__read_long(true);
            // If what follows is not a chunk length, such as a nested value tag, it is unread.
            if (len > 0 && len < VALUE_TAG)
                chunkEnd = in.buf.pos + len;
            else
                in.buf.pos -= 4;
        }

        Serializable value;
        try {
            value = readState(repId, codebase, helper, tagPos);
        } finally {
            if (chunked) {
                // skip what is left of the chunks and nested end tags down to ours
                while (true) {
                    // Any unread rest of the current chunk is skipped.
                    if (chunkEnd >= 0 && in.buf.pos < chunkEnd)
                        in.buf.pos = chunkEnd;
                    in.__align(4);
                    int t = in.__read_long(true);
                    // An end tag -n closes this value when n <= nesting. At depth 2, -2 or -1 ends
                    // the loop, while -3 from a deeper value is skipped.
                    if (t < 0) {
                        if (-t <= nesting)
                            break;
                    } else if (t > 0 && t < VALUE_TAG) {
                        chunkEnd = in.buf.pos + t;
                    } else {
                        throw new MARSHAL("unexpected tag in chunked value 0x" + Integer.toHexString(t));
                    }
                }
            }
            nesting--;
            chunked = outerChunked;
            chunkEnd = outerEnd;
            // a chunk of the outer value may follow
            if (chunked)
                chunkEnd = in.buf.pos;
        }
        return value;
    }

    private Serializable readState(String repId, String codebase, BoxedValueHelper helper, int tagPos) {
        // Values are keyed by tag position, which is the target an indirection resolves to.
        Integer key = new Integer(tagPos);
        if (helper != null) {
            Serializable v = helper.read_value(in);
            values.put(key, v);
            return v;
        }
        if (repId.equals(ValueWriter.WSTRING_REPID)) {
            String s = in.read_wstring();
            values.put(key, s);
            return s;
        }
        if (repId.startsWith("RMI:")) {
            // The class name runs from after "RMI:" to the next colon, so "RMI:a.B:123" gives a.B.
            String className = repId.substring(4, repId.indexOf(':', 4));
            Class clazz;
            try {
                clazz = Util.loadClass(className, codebase, null);
            } catch (ClassNotFoundException ex) {
                throw new MARSHAL("cannot load value class " + className);
            }
            Serializable v = valueHandler().readValue(in, tagPos, clazz, repId, in.__getSendingContextRuntime());
            values.put(key, v);
            return v;
        }
        // Without an ORB, value factories are not consulted.
        ValueFactory factory = orb == null ? null : orb.lookup_value_factory(repId);
        if (factory != null) {
            Serializable v = factory.read_value(in);
            values.put(key, v);
            return v;
        }
        Object instance = instantiate(repId, codebase);
        // The instance is recorded before its state is read, so indirections inside its own state
        // resolve to it.
        values.put(key, instance);
        if (instance instanceof StreamableValue) {
            ((StreamableValue) instance)._read(in);
        } else if (instance instanceof CustomValue) {
            ((CustomValue) instance).unmarshal(in);
        } else {
            throw new MARSHAL("no value factory for " + repId);
        }
        return (Serializable) instance;
    }

    /**
     * An instance of the class an IDL repository id names, e.g. IDL:a/b/C:1.0 gives a.b.C.
     */
    private Object instantiate(String repId, String codebase) {
        if (!repId.startsWith("IDL:"))
            throw new MARSHAL("unknown repository id " + repId);
        String name = repId.substring(4, repId.lastIndexOf(':'));
        // For example, "IDL:omg.org/CosNaming/NameComponent:1.0" gives
        // org.omg.CosNaming.NameComponent.
        if (name.startsWith("omg.org/"))
            name = "org.omg." + name.substring(8);
        name = name.replace('/', '.');
        try {
            // Any failure to load or instantiate the class becomes MARSHAL.
            return Util.loadClass(name, codebase, null).newInstance();
        } catch (Exception ex) {
            throw new MARSHAL("cannot create value " + repId + ": " + ex);
        }
    }
}
