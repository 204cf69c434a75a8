/*
 * Decodes GIOP/CDR data from a byte buffer. Primitives are read with CDR alignment padding, and an
 * endian flag reverses the byte order; chars and strings go through a replaceable character
 * converter, and object references, TypeCodes, anys and valuetypes are built from the raw bytes
 * with the ORB's help. Encapsulations nest: the begin call packs the outer alignment base and byte
 * order into one long, which must be handed back to the matching end call. A chunk reader is
 * created on the first valuetype read, and after that most reads first let it account for chunk
 * boundaries.
 */
package dk.allavan.corba.core;

import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;

import org.apache.log4j.Category;
import org.omg.CORBA.Any;
import org.omg.CORBA.AnySeqHolder;
import org.omg.CORBA.BooleanSeqHolder;
import org.omg.CORBA.CharSeqHolder;
import org.omg.CORBA.Context;
import org.omg.CORBA.DataInputStream;
import org.omg.CORBA.DoubleSeqHolder;
import org.omg.CORBA.FloatSeqHolder;
import org.omg.CORBA.INITIALIZE;
import org.omg.CORBA.LongLongSeqHolder;
import org.omg.CORBA.LongSeqHolder;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.OctetSeqHolder;
import org.omg.CORBA.Principal;
import org.omg.CORBA.ShortSeqHolder;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.ULongLongSeqHolder;
import org.omg.CORBA.ULongSeqHolder;
import org.omg.CORBA.UShortSeqHolder;
import org.omg.CORBA.WCharSeqHolder;
import org.omg.CORBA.portable.BoxedValueHelper;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA_2_3.portable.InputStream;
import org.omg.IOP.IOR;
import org.omg.IOP.IORHelper;
import org.omg.IOP.TaggedComponent;
import org.omg.IOP.TaggedProfile;
import org.omg.SendingContext.CodeBase;

/**
 * Reads data from an input buffer. This class encapsulates the GIOP marshalling rules.
 */
public class CdrInputStream extends InputStream implements DataInputStream {
	static Category log = Category.getInstance("dk.allavan.corba.core.InputStream");
    /**
     * The buffer being decoded; its data array, pos index and remaining count are used directly by
     * the decoders below.
     */
    e buf;
	/**
	 * When true, multi-byte values are assembled low byte first; when false, big-endian. It is set
	 * by a constructor or from an endian octet.
	 */
	private boolean swap;
	/**
	 * Offset just past the current encapsulation's length field; the encapsulation end is computed
	 * from it, and alignment is measured from it when A.align0 is set.
	 */
	private int base; // set when an encapsulation is read

	private CharConverter converter; // converter for (w)char codesets
	private ORB orb;
	private CodeBase sendingContextRunTime;
	/**
	 * An all-ones mask, so ANDing the shifted top byte with it leaves every bit intact.
	 */
	static final int INT_BITS = -1;
	
	private String codebase;

	/** reader for chunked valuetypes, created on demand */
	private z reader;


    /**
     * Creates a stream over the given buffer.
     */
    public CdrInputStream(e buf, ORB orb, boolean swap) {
        this.buf = buf;
        this.orb = orb;
        this.swap = swap;
        converter = CharConverter.getDefaultConverter();
    }

    /**
     * Creates a new stream that is big endian.
     */
    public CdrInputStream(e buf, ORB orb) {
        this.buf = buf;
        this.orb = orb;
        swap = false;
        converter = CharConverter.getDefaultConverter();
    }

    /**
     * Creates a new InputStream that is big endian.
     */
    public CdrInputStream(byte[] bytes, ORB orb) {
    	this(new e(bytes, 0, bytes.length), orb);
    }

	public CdrInputStream(TaggedComponent component, ORB orb) {
		this(component.component_data, orb);
		// Tagged component data is itself an encapsulation, so its first octet gives the byte
		// order for everything after it.
		__readEndian();
	}

	public CdrInputStream(TaggedProfile profile, ORB orb) {
		this(profile.profile_data, orb);
		// Profile data likewise starts with its endian octet.
		__readEndian();
	}

    /*
     * Creates a stream with an explicit character converter.
     */
    CdrInputStream(e buf, ORB orb, boolean swap, CharConverter converter) {
        this.buf = buf;
        this.orb = orb;
        this.swap = swap;
        this.converter = converter;
    }	

	
	/////////////////////////////////////////////////////////////////
	//
	// Encapsulation and chunking support
	//
	/////////////////////////////////////////////////////////////////
	
	/**
	 * Begins an encapuslation.
	 * @return some state information that should be passed to {@link #__endEncapsulation}
	 */
	long __beginEncapsulation() {
		long old_base = base;
		long size = read_long();
		// base points at the endian octet, just after the length field, so base+size is the end of
		// the encapsulation.
		base = buf.pos;
		// The outer byte order is captured before __readEndian replaces it, and it is stored as
		// the sign of size.
		boolean swap = __swap();
		__readEndian();
		// Example: with outer swap true and size 12, the low word holds 0xFFFFFFF4 and the high
		// word holds the old base.
		if (swap) {
			size = -size;
		}
		// encapsulate old base _and_ size/swapped
		return (old_base << 32) |  (size & 0xFFFFFFFFL);
	}

	/**
	 * Ends an encapsulation.
	 * @param state some state information returned by a call to {@link #__beginEncapsulation()}
	 */
	void __endEncapsulation(long state) {
		boolean swap = false;
		// The int cast recovers the sign: 0xFFFFFFF4 becomes -12, meaning swap was on and the size
		// is 12.
		int size = (int)(state & 0xFFFFFFFFL);
		int old_base = (int)((state >> 32) & 0xFFFFFFFFL);
		if (size < 0) {
			swap = true;
			size = -size;
		}
		// Jumps to the encapsulation end however much of its content was read, then restores the
		// outer base and byte order.
		buf.pos = base+size;
		base = old_base;
		__swap(swap);
	}

	
	/**
	 * Created on first use; until then both checkChunk variants do nothing.
	 */
	private z getReader() {
		if (reader == null) {
			reader = new z(orb, this);
		}
		return reader;
	}
	private void checkChunk() {
		if (reader != null) {
			reader.checkChunk();
		}
	}
	/**
	 * Returns how many of len bytes may be read before a chunk boundary, or len itself when no
	 * reader exists yet.
	 */
	private int checkChunk(int len) {
		if (reader != null) {
			return reader.checkChunk(len);
		}
		return len;
	}
	/**
	 * Bounds check against the bytes left in the buffer; the MARSHAL message carries the offsets
	 * for diagnosis.
	 */
	private void checkAvailable(int len) {
		if (buf.remaining() < len) {
			throw new MARSHAL("overflow off="+buf.off+"; pos="+buf.pos+"; len="+buf.limit()+"; asking="+len);
		}
	}
	/**
	 * Skips padding so the next value starts on an align-byte boundary, after checking that
	 * padding plus len bytes remain. Example: align 4 at offset 6 gives odd 2 and pad 2.
	 */
	private void checkAvailable(int len, int align) {
		int odd = 0;
		int pad = 0;
		// With this flag set, alignment is relative to the encapsulation base; otherwise it is
		// relative to the buffer's position().
		if (A.align0) {
			odd = (buf.pos-base) % align;
		}
		else {
			odd = buf.position() % align;
		}
		if (odd != 0) {
			pad = align - odd;
		}
		checkAvailable(len+pad);
		buf.advance(pad);
	}

	/**
	 * Reads one byte from input buffer.
	 * 
	 * @return the octet read.
	 */
	public int read() throws IOException {
		// Returns -1 when the buffer is empty; otherwise it returns the stored byte as it is,
		// without masking.
		checkChunk();
		if (buf.remaining() == 0) {
			return -1;
		}
		return buf.data[buf.pos++];
	}

	/**
	 * Returns the ORB.
	 */
	public org.omg.CORBA.ORB orb() {
		return orb;
	}

	public boolean read_boolean() {
		checkChunk();
		checkAvailable(1);
		// Any nonzero octet reads as true.
		boolean value = (buf.data[buf.pos++] != 0);
        if (log.isDebugEnabled()) {
        	int off = buf.pos-1;
            log.debug("read_boolean@"+off+" => "+value);
        }
		return value;
	}

	public char read_char() {
		checkChunk();
		// Only one byte is checked here; the converter decides how many bytes the char consumes.
		checkAvailable(1);
		return converter.read_char(this);
	}

	public char read_wchar() {
		checkChunk();
		char value = converter.read_wchar(this);
        if (log.isDebugEnabled()) {
        	int off = buf.pos-2;
            log.debug("read_wchar@"+off+" => '"+value+"' ("+Integer.toHexString((int)value)+")");
        }
		return value;
	}

	public byte read_octet() {
		checkChunk();
		checkAvailable(1);
		return (byte) buf.data[buf.pos++];
	}

	public short read_short() {
		checkChunk();
		// Aligns to 2 before reading, whereas the array readers pass false after aligning once.
		return __read_short(true);
	}

	public short read_ushort() {
		// Unsigned types share the signed readers, so values above the signed range come back
		// negative and the caller reinterprets the bits.
		return read_short();
	}

	public int read_long() {
		checkChunk();
		int value = __read_long(true);
        if (log.isDebugEnabled()) {
        	int off = buf.pos-4;
            log.debug("read_long@"+off+" => "+value+" (0x"+Integer.toHexString(value)+")");
        }
		return value;
	}

	public int read_ulong() {
		return read_long();
	}

	public long read_longlong() {
		checkChunk();
		return __read_longlong(true);
	}

	public long read_ulonglong() {
		return read_longlong();
	}

	public float read_float() {
		// Goes through read_long, so it gets the same chunk check and 4-byte alignment.
		return Float.intBitsToFloat(read_long());
	}
	/**
	 * Unaligned variant used by read_double_array after it has aligned once for the whole run.
	 */
	double __read_double(boolean align) {
		return Double.longBitsToDouble( __read_longlong(align));
	}

	public double read_double() {
		return Double.longBitsToDouble( read_longlong());
	}

	/**
	 * Reads a string, following an indirection if one is present.
	 */
    public String read_string() {
		checkChunk();
		String value = null;
        int saved = -1;
        try {
        	// If an indirection is present, the stream is moved to the earlier copy and saved
        	// holds the position to resume at; the finally block restores it even when decoding
        	// throws.
        	saved = beginIndirected();
        	value = converter.read_string(this);
        }
        finally {
        	endIndirected(saved);
        }
        return value;
    }

	public String read_wstring() {
		checkChunk();
		return converter.read_wstring(this);
	}

	/**
	 * Reads <code>len</code> booleans into <code>dst</code> starting at <code>off</code>.
	 */
	public void read_boolean_array(boolean[] dst, int off, int len) {
		// Zero or negative lengths read nothing and leave the position unchanged.
		if (len <= 0) {
			return;
		}
		checkChunk();
		// Booleans take one byte each, so the whole run is checked up front.
		checkAvailable(len);
		int l = off + len;
		while (off < l) {
            dst[off] = (buf.data[buf.pos++] != 0);
            off++;
		}
	}

	/**
	 * @see #read_boolean_array(boolean[], int, int)
	 */
    public void read_char_array(char[] dst, int off, int len) {
        if( len<=0 ) return;
		checkChunk();
        // can't check for length: may have variable lentgh
        int l = off + len;
        while (off < l) {
            dst[off] = converter.read_char(this);
            off++;
        }
    }

	/**
	 * @see #read_boolean_array(boolean[], int, int)
	 */
	public void read_wchar_array(char[] dst, int off, int len) {
        if( len<=0 ) return;
		checkChunk();
        // can't check for length: may have variable lentgh
		int l = off + len;
		while (off < l) {
			dst[off++] = read_wchar();
		}
	}

	/**
	 * @see #read_boolean_array(boolean[], int, int)
	 */
	public void read_octet_array(byte[] dst, int off, int len) {
		if (len <= 0) {
			return;
		}
		// The whole run is checked once; the loop then copies in pieces no larger than the chunk
		// reader allows.
		checkAvailable(len);
		while (len > 0) {
			int clen = checkChunk(len);
			System.arraycopy(buf.data, buf.pos, dst, off, clen);
			buf.advance(clen);
			len -= clen;
			off += clen;
		}
	}

	/**
	 * @see #read_boolean_array(boolean[], int, int)
	 */
	public void read_short_array(short[] dst, int off, int len) {
		if (len <= 0) {
			return;
		}
		// len becomes a byte count, e.g. 3 shorts give 6 bytes, padded once to a 2-byte boundary.
		len *= 2;
		checkChunk();
		checkAvailable(len, 2);
		for (; len > 0;) {
			// Each pass takes as many bytes as the current chunk allows and decodes clen / 2
			// elements without further alignment.
			int clen = checkChunk(len);
			for (int i = 0, l = clen / 2; i < l; i++) {
				dst[off++] = __read_short(false);
			}
			len -= clen;
		}
	}

	/**
	 * @see #read_boolean_array(boolean[], int, int)
	 */
	public void read_ushort_array(short[] dst, int off, int len) {
		read_short_array(dst, off, len);
	}

	/**
	 * @see #read_boolean_array(boolean[], int, int)
	 */
	public void read_long_array(int[] dst, int off, int len) {
		if (len <= 0) {
			return;
		}
		// Four bytes per element, aligned once to 4.
		len *= 4;
		checkChunk();
		checkAvailable(len, 4);
		for (; len > 0;) {
			int clen = checkChunk(len);
			for (int i = 0, l = clen / 4; i < l; i++) {
				dst[off++] = __read_long(false);
			}
			len -= clen;
		}
	}

	/**
	 * @see #read_boolean_array(boolean[], int, int)
	 */
	public void read_ulong_array(int[] dst, int off, int len) {
		read_long_array(dst, off, len);
	}

    /**
     * @see #read_boolean_array(boolean[], int, int)
     */
    public void read_longlong_array(long[] dst, int off, int len) {
        if (len <= 0) {
            return;
        }
        // Eight bytes per element; for example, 2 longlongs need 16 bytes after padding to an
        // 8-byte boundary.
        len *= 8;
		checkChunk();
        checkAvailable(len, 8);
        for (; len > 0;) {
            int clen = checkChunk(len);
            for (int i = 0, l = clen / 8; i < l; i++) {
                dst[off++] = __read_longlong(false);
            }
            len -= clen;
        }
    }

    /**
     * @see #read_boolean_array(boolean[], int, int)
     */
    public void read_ulonglong_array(long[] dst, int off, int len) {
        read_longlong_array(dst, off, len);
    }

    /**
     * @see #read_boolean_array(boolean[], int, int)
     */
    public void read_float_array(float[] dst, int off, int len) {
        if (len <= 0) {
            return;
        }
        // Same layout as long arrays; each element is reinterpreted from its 32-bit pattern.
        len *=4;
		checkChunk();
        checkAvailable(len, 4);
        for (; len > 0;) {
            int clen = checkChunk(len);
            for (int i = 0, l = clen / 4; i < l; i++) {
                dst[off++] = __readFloat( false);
            }
            len -= clen;
        }
    }

    /**
     * @see #read_boolean_array(boolean[], int, int)
     */
    public void read_double_array(double[] dst, int off, int len) {
        if (len <= 0) {
            return;
        }
        // Same layout as longlong arrays; each element is reinterpreted from its 64-bit pattern.
        len *=8;
		checkChunk();
        checkAvailable(len, 8);
        for (; len > 0;) {
            int clen = checkChunk(len);
            for (int i = 0, l = clen / 8; i < l; i++) {
                dst[off++] = __read_double(false);
            }
            len -= clen;
        }
    }

	public org.omg.CORBA.Object read_Object() {
		checkChunk();
        int pos = buf.pos;
        // The IOR is consumed from the stream before the ORB is checked, so INITIALIZE comes after
        // the bytes are read.
        IOR ior = IORHelper.read(this);
        if (log.isDebugEnabled()) {
        	log.debug("read object @ "+pos+" "+ior.type_id);
        }
		if (orb != null) {
			// The ORB's object factory turns the decoded IOR into a reference.
			return orb.__getObjectFactory().createObject(ior);
		}
		throw new INITIALIZE("input stream not created by full ORB");
	}

    /**
     * Reads an object reference and wraps its delegate in a new instance of <code>clazz</code>.
     */
    public org.omg.CORBA.Object read_Object(java.lang.Class clazz) {
        org.omg.CORBA.Object obj = read_Object();
        if (obj == null) {
            return null;
        }
        // The reference must be an ObjectImpl; the new stub gets the same delegate.
        ObjectImpl impl = (ObjectImpl)obj;
        try {
            // clazz needs an accessible no-argument constructor; reflection failures are reported
            // as MARSHAL.
            ObjectImpl result = (ObjectImpl)clazz.newInstance();
            result._set_delegate(impl._get_delegate());
            return result;
        } catch (IllegalAccessException ex) {
            throw new MARSHAL(ex.getMessage());
        } catch (InstantiationException ex) {
            throw new MARSHAL(ex.getMessage());
        }
    }

	public TypeCode read_TypeCode() {
		checkChunk();
		return o.read(this, new HashMap<>());
	}

	public Any read_any() {
		Any any = new n(orb);
		// The TypeCode precedes the value on the wire and drives how the value is decoded.
		any.read_value(this, this.read_TypeCode());
		return any;
	}

	public Context read_Context() {
		throw new NO_IMPLEMENT();
	}

	public Principal read_Principal() {
		throw new NO_IMPLEMENT();
	}

	public java.io.Serializable read_value() {
		return getReader().readValue();
	}

	public java.io.Serializable read_value(java.lang.Class repType) {
		return getReader().readValue();
	}

	public java.io.Serializable read_value(String repId) {
		return getReader().readValue(repId);
	}

	public java.io.Serializable read_value(BoxedValueHelper bvh) {
		return getReader().readValue(bvh);
	}

	public java.io.Serializable read_value(java.io.Serializable serializable) {
		// Fills the caller's instance and returns that same object.
		getReader().readValue(serializable);
		return serializable;
	}

	public java.lang.Object read_abstract_interface() {
        if (log.isDebugEnabled())
            log.debug("read_abstract_interface @ "+buf.pos);
		// The discriminator octet: true means an object reference follows, false means a
		// valuetype.
		boolean bool = read_boolean();
		if (!bool) {
			return read_value();
		}
		return read_Object();
	}

	public java.lang.Object read_abstract_interface(java.lang.Class clz) {
		boolean bool = read_boolean();
		if (!bool) {
			return read_value(clz);
		}
		return read_Object(clz);
	}

	public BigDecimal read_fixed() {
		throw new NO_IMPLEMENT();
	}

	public void __setSendingContextRuntime(CodeBase sendingContextRuntime) {
		this.sendingContextRunTime = sendingContextRuntime;
	}

	public CodeBase __getSendingContextRuntime() {
		return sendingContextRunTime;
	}

	public java.lang.Object read_Abstract() {
		return read_abstract_interface();
	}

    public Serializable read_Value() {
        return read_value();
    }

	public void __setCodeBase(String string) {
		codebase = string;
	}

	public String __getCodeBase() {
		return codebase;
	}

	public void __readEndian() {
		// Consumes one octet; a nonzero value switches to low-byte-first decoding.
		swap = read_boolean();
	}
	public void __swap(boolean swap) {
		this.swap = swap;
	}
	public boolean __swap() {
		return swap;
	}
	public void __skip(int len) {
		// No availability check is made here.
		buf.position(buf.position()+len);
	}
	public void __align(int align) {
		// A zero-length availability check, used for its padding effect.
		checkAvailable(0, align);
	}
	public int __position() {
		return buf.position();
	}
	public void __position(int pos) {
		buf.position(pos);
	}
	public void __reset() {
		buf.reset();
	}
	public void __setORB(ORB orb) {
		this.orb = orb;
	}
	public ORB __getORB() {
		return orb;
	}
    public CharConverter __getCharConverter() {
        return converter;
    }
    public void __setCharConverter( CharConverter conv ) {
        this.converter = conv;
    }
	
	float __readFloat( boolean align) {
		// Reads the 32-bit pattern and reinterprets it as an IEEE 754 float.
		int ii = __read_long(align);
		return (Float.intBitsToFloat(ii));
	}
	  
	int __read_long(boolean align) {
		if (align) {
			checkAvailable(4, 4);
		}
		// Example: the little-endian bytes 02 01 00 00 give 258.
		if (swap) {
			return (((int)buf.data[buf.pos++] & 0xFF) |
					((int)buf.data[buf.pos++] << 8 & 0xFF00) |
					((int)buf.data[buf.pos++] << 16 & 0xFF0000) |
					((int)buf.data[buf.pos++] << 24 & INT_BITS));
		}
		// Example: the big-endian bytes 00 00 01 02 give 258.
		return (((int)buf.data[buf.pos++] << 24 & INT_BITS) |
				((int)buf.data[buf.pos++] << 16 & 0xFF0000) |
				((int)buf.data[buf.pos++] << 8 & 0xFF00) |
				((int)buf.data[buf.pos++] & 0xFF));
	}

	short __read_short(boolean align) {
		if (align) {
			checkAvailable(2, 2);
		}
		if (swap) {
			// Casting sign-extends each byte, so the low byte is masked with 0xFF; the final short
			// cast cuts off the high byte's extension bits.
			return (short)(
				(short)buf.data[buf.pos++] & 0xFF |
				(short)buf.data[buf.pos++] << 8);
		}
		else {
			return (short)(
				((short)buf.data[buf.pos++] << 8) |
				((short)buf.data[buf.pos++] & 0xFF));
		}
	}

	long __read_longlong(boolean align) {
		if (align) {
			checkAvailable(8, 8);
		}
		if (swap) {
			// (x[0] << 0) | (x[1] << 8) | (x[2] << 16) | (x[3] << 24));
			return (((long)buf.data[buf.pos++] & 0xFF) |
					((long)buf.data[buf.pos++] << 8 & 0xFF00L) |
					((long)buf.data[buf.pos++] << 16 & 0xFF0000L) |
					((long)buf.data[buf.pos++] << 24 & 0xFF000000L) |
					((long)buf.data[buf.pos++] << 32 & 0xFF00000000L) |
					((long)buf.data[buf.pos++] << 40 & 0xFF0000000000L) |
					((long)buf.data[buf.pos++] << 48 & 0xFF000000000000L) |
					((long)buf.data[buf.pos++] << 56));
		}
			// Only the lower seven bytes are masked, because the shift by 56 pushes the top byte's
			// sign-extension bits out of the long.
			return ((long)buf.data[buf.pos++] << 56 |
					((long)buf.data[buf.pos++] << 48 & 0xFF000000000000L) |
					((long)buf.data[buf.pos++] << 40 & 0xFF0000000000L) |
					((long)buf.data[buf.pos++] << 32 & 0xFF00000000L) |
					((long)buf.data[buf.pos++] << 24 & 0xFF000000L) |
					((long)buf.data[buf.pos++] << 16 & 0xFF0000L) |
					((long)buf.data[buf.pos++] << 8 & 0xFF00L) |
					((long)buf.data[buf.pos++] & 0xFF));
	}

	static String[] EMPTY_SARR;

	public String[] _truncatable_ids() {
	    // Created once and shared; this stream reports no truncatable ids.
	    if (EMPTY_SARR == null) {
	        EMPTY_SARR = new String[0];
	    }
	    return EMPTY_SARR;
	}

	public void read_any_array(AnySeqHolder holder, int offset, int length) {
		// Each element is a full any with its own TypeCode; holder.value must already hold
		// offset+length slots.
		for (int i = 0; i < length; i++) {
			holder.value[offset + i] = read_any();
		}
	}

	public void read_boolean_array(BooleanSeqHolder holder, int offset, int length) {
		read_boolean_array(holder.value, offset, length);
	}

	public void read_char_array(CharSeqHolder holder, int offset, int length) {
		read_char_array(holder.value, offset, length);
	}

	public void read_wchar_array(WCharSeqHolder holder, int offset, int length) {
		read_wchar_array(holder.value, offset, length);
	}

	public void read_octet_array(OctetSeqHolder holder, int offset, int length) {
		read_octet_array(holder.value, offset, length);
	}

	public void read_short_array(ShortSeqHolder holder, int offset, int length) {
		read_short_array(holder.value, offset, length);
	}

	public void read_ushort_array(UShortSeqHolder holder, int offset, int length) {
		read_ushort_array(holder.value, offset, length);
	}

	public void read_long_array(LongSeqHolder holder, int offset, int length) {
		read_long_array(holder.value, offset, length);
	}

	public void read_ulong_array(ULongSeqHolder holder, int offset, int length) {
		read_ulong_array(holder.value, offset, length);
	}

	public void read_longlong_array(LongLongSeqHolder holder, int offset, int length) {
		read_longlong_array(holder.value, offset, length);
	}

	public void read_ulonglong_array(ULongLongSeqHolder holder, int offset, int length) {
		read_ulonglong_array(holder.value, offset, length);
	}

	public void read_float_array(FloatSeqHolder holder, int offset, int length) {
		read_float_array(holder.value, offset, length);
	}

	public void read_double_array(DoubleSeqHolder holder, int offset, int length) {
		read_double_array(holder.value, offset, length);
	}




	// java.io.InputStream
	public boolean markSupported() {
		return false; // not supported
	}

	// java.io.InputStream
	public int available() {
		// Counts the bytes left in the buffer, ignoring chunk boundaries.
		return buf.remaining();
	}

	// java.io.InputStream 
	public int skip(int n) throws IOException {
		// Clamped to what remains; MARSHAL from the skip is rethrown as IOException for java.io
		// callers.
		if (n > available()) {
			n = available();
		}
		try {
			__skip(n);
			return n;
		}
		catch (MARSHAL x) {
			throw new IOException(x.getMessage());
		}
	}

	// java.io.InputStream
	public int read(byte[] b, int off, int len) throws IOException {
	    // Clamped to the remaining bytes, so at the end of the buffer this copies nothing and
	    // returns 0.
	    if (len > available()) {
	        len = available();
	    }
		try {
			read_octet_array(b, off, len);
			return len;
		}
		catch (MARSHAL x) {
			throw new IOException(x.getMessage());
		}
	}

	// java.io.InputStream
	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}









    /*
     * Follows an indirection if one is present; returns the position to
     * restore afterwards, or -1 if there was no indirection.
     */
    private int beginIndirected() {
        // start lets the position rewind when the long is not the marker, so the string decoder
        // then reads that long as the length.
        int start = buf.pos;
        // A long of -1 (0xFFFFFFFF) marks an indirection and is followed by a signed offset.
        if (read_long() == 0xFFFFFFFF) {
	        int offset = read_long();
	        // An offset of -4 or more would not point before the offset field, so only earlier
	        // targets are accepted.
	        if (offset >= -4) {
	        	throw new MARSHAL("indirection out of range");
	        }
	        int indirection = buf.pos;
	        // The offset is relative to the offset field: with the field at 204 and an offset of
	        // -100, pos becomes 208 - 4 - 100 = 104.
	        buf.pos = buf.pos - 4 + offset;
	        if (buf.pos < 0) {
	        	throw new MARSHAL("indirection out of range");
	        }
	        if (log.isDebugEnabled()) {
		        log.debug("following indirection @ "+(indirection-8)+" => "+buf.pos);
	        }
	        // The position just after the indirection, where reading resumes once the target has
	        // been decoded.
	        return indirection;
        }
        buf.pos = start;
        return -1;
    }

    /*
     * restore old position unless -1
     */
    private void endIndirected(int saved) {
		if (saved != -1) {
	        if (log.isDebugEnabled()) {
	        	log.debug("restoring => "+saved);
	        }
	        buf.pos = saved;
		}
    }

}
