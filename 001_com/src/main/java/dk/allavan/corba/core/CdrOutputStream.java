/*
 * Marshals CORBA values into a growable byte buffer in CDR form, writing the big-endian flag for
 * encapsulations. Every primitive write first calls __ensureCapacity, which applies alignment
 * padding, any alignment requested through __alignNext, and a value-chunk check once a ValueWriter
 * exists. Strings and chars go through the CharConverter, valuetypes through a ValueWriter created
 * on first use, and TypeCodes through o.write. Encapsulations are bracketed by
 * __beginEncapsulation and __finishEncapsulation, which share the base field and must be paired in
 * nested order.
 */
package dk.allavan.corba.core;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;

import org.apache.log4j.Category;
import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_TYPECODE;
import org.omg.CORBA.Context;
import org.omg.CORBA.ContextList;
import org.omg.CORBA.DataOutputStream;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.Principal;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.TypeCodePackage.BadKind;
import org.omg.CORBA.TypeCodePackage.Bounds;
import org.omg.CORBA.portable.BoxedValueHelper;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA_2_3.portable.OutputStream;

public class CdrOutputStream extends OutputStream implements DataOutputStream {
    static Category log = Category.getInstance("dk.allavan.corba.core.OutputStream");
    /**
     * Output buffer; the constructors replace null with an empty one.
     */
    e buf;
    /**
     * Stays null until the first valuetype write; once set, a full buffer makes __ensureCapacity
     * ask it whether a chunk must begin.
     */
    ValueWriter writer;
    ORB orb;
    CharConverter converter;
    /**
     * Pending alignment for the next aligned write, consumed and reset to 0 by __ensureCapacity.
     */
    int alignNext;
    /**
     * Offset that alignment is measured from when A.align0 holds; an encapsulation moves it to
     * just after its length field.
     */
    private int base = 0;

    private Object context;

    static final boolean BIG_ENDIAN_VALUE = false;

    static final boolean LITTLE_ENDIAN_VALUE = true;

    /**
     * A null buffer is replaced by an empty one and a null converter by the default converter.
     */
    public CdrOutputStream(e buf, ORB orb, CharConverter converter) {
        if (buf == null) buf = new e(0);
        if (converter == null) {
            converter = CharConverter.getDefaultConverter();
        }
        this.buf = buf;
        this.orb = orb;
        this.converter = converter;
    }

    public CdrOutputStream(e buf, CharConverter converter) {
        this(buf, null, converter);
    }

    public CdrOutputStream() {
        this(new e(new byte[128], 0, 0), null, null);
    }

    /**
     * Writes the outer base as a 4-byte placeholder, moves base past it and writes the endian
     * flag. It returns the outer base in the high 32 bits and the placeholder's offset in the low
     * 32. Example: if the placeholder lands at 8, base becomes 12 and the result is (oldBase <<
     * 32) | 8.
     */
    long __beginEncapsulation() {
        long saved = ((long)this.base) << 32;
        write_long(this.base);
        this.base = this.buf.pos;
        __writeEndian();
        return saved | (this.base - 4);
    }

    /**
     * Restores the outer base and reads the placeholder back as a big-endian int. A value other
     * than that base means the begin/finish calls did not pair up, and INTERNAL is thrown.
     * Otherwise the placeholder is overwritten with the body length. Example: start 8 and pos 20
     * give 20 - 8 - 4 = 8.
     */
    void __finishEncapsulation(long saved) {
        int start = (int)(saved & 0xFFFFFFFFL);
        this.base = (int)((saved >> 32) & 0xFFFFFFFFL);

        int length = buf.pos-start-4;
        buf.array();

        int check = (buf.data[start + 0] << 24) |
                    ((buf.data[start + 1] << 16) & 0x00FF0000) |
                    ((buf.data[start + 2] <<  8) & 0x0000FF00) |
                    ((buf.data[start + 3] <<  0) & 0x000000FF);
        if (this.base != check) {
            throw new INTERNAL("encapsulation mismatch @ " + start);
        }
        buf.data[start++] = (byte) (length >>> 24);
        buf.data[start++] = (byte) (length >>> 16);
        buf.data[start++] = (byte) (length >>>  8);
        buf.data[start++] = (byte) (length >>>  0);
    }

    /**
     * Unaligned reserve; a pending alignNext turns it into an aligned reserve.
     */
    void __ensureCapacity(int size) {
        if (this.alignNext > 0) {
            int align = this.alignNext;
            this.alignNext = 0;
            this.__ensureCapacity(size, align);
        } else {
            if (!this.buf.hasRemaining() && this.writer != null) {
                checkBeginChunk();
            }
            if (this.buf.remaining() < size) {
                this.buf.grow(size);
            }
        }
    }

    /**
     * Grows the buffer so that padding plus size fit, then skips the padding. A pending alignNext
     * wins if it is larger than align.
     */
    void __ensureCapacity(int size, int align) {
        if (align <= 0) {
            throw new IllegalStateException("bad alignment " + align);
        }
        if (!this.buf.hasRemaining() && this.writer != null) {
            checkBeginChunk();
        }
        if (this.alignNext > 0) {
            align = this.alignNext > align ? this.alignNext : align;
            this.alignNext = 0;
        }

        // Pad relative to base. Example: pos 14 with base 12 gives rel 2; for align 4 the pad is 2
        // and need = 2 + size - remaining.
        if (A.align0) {
            int rel = this.buf.pos - this.base;
            int pad = 0;
            if (rel % align != 0) {
                pad = align - (rel % align);
            }
            int need = pad + size - this.buf.remaining();
            if (need > 0) {
                this.buf.grow(need);
            }
            this.buf.advance(pad);
        } else {
            // Pad relative to the absolute position, then verify that the result is aligned and
            // has room for size bytes.
            int current_align = this.buf.position();
            if (current_align % align == 0) {
                int need = size - this.buf.remaining();
                if (need > 0) {
                    this.buf.grow(need);
                }
            } else {
                int pad = align - current_align % align;
                int need = size + pad - this.buf.remaining();
                if (need > 0) {
                    this.buf.grow(need);
                }
                this.buf.advance(pad);
            }

            int new_align = this.buf.position();
            if (new_align % align != 0) {
                throw new INTERNAL("bad alignment");
            }
            if (this.buf.remaining() < size) {
                throw new INTERNAL("bad alignment");
            }
        }
    }

    private void checkBeginChunk() {
        if (this.writer == null) {
            throw new IllegalStateException("no writer");
        }
        this.writer.checkBeginChunk();
    }

    /**
     * Created lazily, so streams that never write values skip the chunk checks.
     */
    private ValueWriter getWriter() {
        if (this.writer == null) {
            this.writer = new ValueWriter(this);
        }
        return this.writer;
    }

    public void write(byte b_octet) {
        write_octet(b_octet);
    }

    public org.omg.CORBA.ORB orb() {
        return orb;
    }

    public InputStream create_input_stream() {
        // Input stream over the bytes written so far, built from buf.duplicate().flip(), sharing
        // this stream's ORB and converter.
        return new CdrInputStream(buf.duplicate().flip(), orb, false, converter);
    }

    public void write_boolean(boolean b_boolean) {
        __ensureCapacity(1);
        buf.putByte(b_boolean ? (byte) 1 : (byte) 0);
    }

    public void write_char(char b_char) {
        converter.write_char(this, b_char);
    }

    public void write_wchar(char b_wchar) {
        converter.write_wchar(this, b_wchar);
    }

    public void write_octet(byte b_octet) {
        __ensureCapacity(1);
        buf.putByte(b_octet);
    }

    public void write_short(short b_short) {
        __ensureCapacity(2, 2);
        buf.putShort(b_short);
    }

    /**
     * Unsigned types reuse the signed writers because the bits on the wire are identical.
     */
    public void write_ushort(short b_ushort) {
        write_short(b_ushort);
    }

    public void write_long(int b_long) {
        __ensureCapacity(4, 4);
        buf.putInt(b_long);
    }


    public void write_ulong(int b_ulong) {
        write_long(b_ulong);
    }

    public void write_longlong(long b_longlong) {
        __ensureCapacity(8, 8);
        buf.putLong(b_longlong);
    }

    public void write_ulonglong(long b_ulonglong) {
        write_longlong(b_ulonglong);
    }

    public void write_float(float b_float) {
        __ensureCapacity(4, 4);
        buf.putFloat(b_float);
    }

    public void write_double(double b_double) {
        __ensureCapacity(8, 8);
        buf.putDouble(b_double);
    }

    public void write_string(String b_string) {
        converter.write_string(this, b_string);
    }

    public void write_wstring(String b_wstring) {
        converter.write_wstring(this, b_wstring);
    }

    public void write_boolean_array(boolean[] b_boolean, int offset, int length) {
        if (length <= 0) return;
        // A non-positive length returns before any padding is written. Space is reserved once for
        // the whole block, and each element then takes its normal path.
        __ensureCapacity(length);
        for (int i = offset; i < offset + length; i++) {
            buf.putByte(b_boolean[i] ? (byte) 1 : (byte) 0);
        }
    }

    public void write_char_array(char[] b_char, int offset, int length) {
        if (length <= 0) return;
        // Reserves one byte per char up front; the actual encoding of each char is done by the
        // converter.
        __ensureCapacity(length);
        for (int i = offset; i < offset + length; i++) {
            write_char(b_char[i]);
        }
    }

    public void write_wchar_array(char[] b_wchar, int offset, int length) {
        if (length <= 0) return;
        __ensureCapacity(length * 2);
        for (int i = offset; i < offset + length; i++) {
            write_wchar(b_wchar[i]);
        }
    }

    public void write_octet_array(byte[] b_octet, int offset, int length) {
        if (length <= 0) return;
        __ensureCapacity(length);
        buf.put(b_octet, offset, length);
    }

    public void write_short_array(short[] b_short, int offset, int length) {
        if (length <= 0) return;
        // Aligning and reserving length * 2 bytes up front lets the per-element write_short calls
        // run without regrowing.
        __ensureCapacity(length * 2, 2);
        for (int i = offset; i < offset + length; i++) {
            write_short(b_short[i]);
        }
    }

    public void write_ushort_array(short[] b_ushort, int offset, int length) {
        write_short_array(b_ushort, offset, length);
    }

    public void write_long_array(int[] b_long, int offset, int length) {
        if (length <= 0) return;
        __ensureCapacity(length * 4, 4);
        for (int i = offset; i < offset + length; i++) {
            write_long(b_long[i]);
        }
    }

    public void write_ulong_array(int[] b_ulong, int offset, int length) {
        write_long_array(b_ulong, offset, length);
    }

    public void write_longlong_array(long[] b_longlong, int offset, int length) {
        if (length <= 0) return;
        __ensureCapacity(length * 8, 8);
        for (int i = offset; i < offset + length; i++) {
            write_longlong(b_longlong[i]);
        }
    }

    public void write_ulonglong_array(long[] b_ulonglong, int offset, int length) {
        write_longlong_array(b_ulonglong, offset, length);
    }

    public void write_float_array(float[] b_float, int offset, int length) {
        if (length <= 0) return;
        __ensureCapacity(length * 4, 4);
        for (int i = offset; i < offset + length; i++) {
            write_float(b_float[i]);
        }
    }

    public void write_double_array(double[] b_double, int offset, int length) {
        if (length <= 0) return;
        __ensureCapacity(length * 8, 8);
        for (int i = offset; i < offset + length; i++) {
            write_double(b_double[i]);
        }
    }

    public void write_Object(org.omg.CORBA.Object b_Object) {
        // A null reference is sent as an empty type id followed by a zero profile count.
        if (b_Object == null) {
            write_string("");
            write_ulong(0);
        } else {
            if (b_Object instanceof LocalObject) {
                throw new MARSHAL("cannot marshal local object");
            }
            // Non-local objects must be ObjectImpl instances whose delegate is an ObjectDelegate;
            // the delegate marshals its own IOR into this stream.
            ObjectDelegate delegate = (ObjectDelegate)(((ObjectImpl)b_Object)._get_delegate());
            delegate.__marshalIOR(this);
        }
    }


    public void write_TypeCode(TypeCode b_TypeCode) {
        if (b_TypeCode == null) {
            throw new BAD_TYPECODE("null typecode");
        }

        try {
            // Each top-level call gets a fresh HashMap, and the checked BadKind and Bounds are
            // rethrown as BAD_TYPECODE.
            o.write(this, b_TypeCode, new HashMap());
        } catch (BadKind ex) {
            throw new BAD_TYPECODE(ex.getMessage());
        } catch (Bounds ex) {
            throw new BAD_TYPECODE(ex.getMessage());
        }
    }

    public void write_any(org.omg.CORBA.Any b_any) {
        // The TypeCode is written first so that a reader knows how to decode the value that
        // follows.
        TypeCode tc = b_any.type();
        write_TypeCode(tc);
        b_any.write_value(this);
    }

    public void write_Context(Context arg0, ContextList arg1) {
        throw new NO_IMPLEMENT();
    }

    public void write_Principal(Principal arg0) {
        throw new NO_IMPLEMENT();
    }

    public void write_fixed(BigDecimal arg0) {
        throw new NO_IMPLEMENT();
    }

    public void write_value(Serializable val) {
        getWriter().writeValue(val, (String)null);
    }

    public void write_value(Serializable val, String rep_id) {
        getWriter().writeValue(val, rep_id);
    }

    public void write_value(Serializable val, Class clazz) {
        getWriter().writeValue(val, clazz);
    }

    public void write_value(Serializable val, BoxedValueHelper factory) {
        getWriter().writeValue(val, factory);
    }

    public void write_abstract_interface(Object val) {
        // A boolean discriminator comes first: true for an object reference, false for a
        // valuetype. Null is written as false plus a zero long, the null value tag.
        if (val == null) {
            write_boolean(false);
            write_long(0);
        } else if (val instanceof org.omg.CORBA.Object) {
            write_boolean(true);
            write_Object((org.omg.CORBA.Object)val);
        } else if (val instanceof Serializable) {
            write_boolean(false);
            getWriter().writeValue((Serializable)val, (String)null);
        } else {
            throw new MARSHAL("not a valid abstract object: " +
                              val.getClass().getName());
        }
    }

    public void __writeEndian() {
        // Always writes false, which marks the data as big-endian.
        write_boolean(BIG_ENDIAN_VALUE);
    }

    public void __align(int align) {
        // A zero-size reserve only inserts the padding.
        __ensureCapacity(0, align);
    }

    public byte[] __getByteArray() {
        return buf.getByteArray();
    }

    public void __alignNext(int align) {
        // Only recorded here; it takes effect on the next call to __ensureCapacity.
        this.alignNext = align;
    }

    /**
     * Opaque per-stream slot that is stored and returned unchanged.
     */
    void __setContext(Object context) {
        this.context = context;
    }

    Object __getContext() {
        return context;
    }

    @Override
    public String[] _truncatable_ids() {
        throw new NO_IMPLEMENT();
    }

    public void write_Abstract(Object arg0) {
        write_abstract_interface(arg0);
    }

    public void write_Value(Serializable arg0) {
        write_value(arg0);
    }

    public void write_any_array(Any[] arg0, int arg1, int arg2) {
        // arg1 is the starting index and arg2 the number of anys written.
        for (int i = 0; i < arg2; i++) {
            write_any(arg0[i + arg1]);
        }
    }
}
