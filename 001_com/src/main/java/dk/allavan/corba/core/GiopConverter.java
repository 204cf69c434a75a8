/*
 * Marshals Java chars and strings for GIOP 1.x: 8-bit char and string use one fixed encoding,
 * while the wchar and wstring encoding is chosen by mMinor. Each reader mirrors its writer on
 * CdrInputStream and checks lengths against the bytes left in the input buffer before allocating.
 * Minors 0 and 1 use ushort wchars and a char count that includes a null terminator; minor 2 uses
 * length-prefixed two-byte wchars and a byte-count wstring with no terminator.
 */
package dk.allavan.corba.core;

import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.NO_IMPLEMENT;

class GiopConverter extends CharConverter {

    /**
     * GIOP minor version; equals and hashCode depend only on it because the constructor fixes the
     * major at 1.
     */
    int mMinor;

    public boolean equals(Object obj) {
        if (obj instanceof GiopConverter) {
            if (((GiopConverter) obj).mMinor == mMinor)
                return true;
            return false;
        }
        return false;
    }

    public int hashCode() {
        return mMinor;
    }

    /**
     * Only the major is checked, so an unsupported minor such as 3 is accepted here and fails
     * later with MARSHAL on any wchar or wstring call.
     */
    GiopConverter(int maj, int min) {
        if (maj != 1)
            throw new NO_IMPLEMENT("GIOP " + maj + "." + min);
        mMinor = min;
    }

    // 8-bit chars
    void write_char(CdrOutputStream out, char data) {
        // Only the low 8 bits of the char are written.
        out.write_octet((byte) data);
    }

    // single octet, null-terminated with 4/ulong length

    void write_string(CdrOutputStream out, String data) {
        char[] ca = data.toCharArray();
        // The length counts the terminator: "abc" writes 4, then a, b, c and 0.
        out.write_ulong(ca.length + 1);
        out.write_char_array(ca, 0, ca.length);
        out.write_char('\0');
    }

    // encoding depends on GIOP minor version
    void write_wchar(CdrOutputStream out, char data) {
        if (mMinor == 2) {
            // In GIOP 1.2 a wchar is an octet length of 2, then the high byte, then the low byte:
            // 'A' (0x0041) becomes 02 00 41.
            out.write_octet((byte) 2);
            int pos = out.buf.pos - 1;
            out.write_octet((byte) (data >> 8));
            out.write_octet((byte) (data & 0xff));
            if (log.isDebugEnabled())
                log.debug("write_wchar[1.2]@" + pos + " (" + Integer.toHexString(data & 0xffff) + ")");
        } else if ((mMinor == 0) || (mMinor == 1)) {
            out.write_ushort((short) data);
            int pos = out.buf.pos - 2;
            if (log.isDebugEnabled())
                log.debug("write_wchar[1.0]@" + pos + " (" + Integer.toHexString(data & 0xffff) + ")");
        }
        else
            throw new MARSHAL("GIOP 1." + mMinor);
    }

    // 16-bit chars
    void write_wstring(CdrOutputStream out, String data) {
        if ((mMinor == 0) || (mMinor == 1)) {
            char[] ca = data.toCharArray();
            // The count includes the null wchar written after the array: "ab" writes 3.
            out.write_ulong(ca.length + 1);
            int pos = out.buf.pos - 4;
            out.write_wchar_array(ca, 0, ca.length);
            out.write_wchar('\0');
            if (log.isDebugEnabled())
                log.debug("write_wstring[1.0] @ " + pos + "-" + out.buf.pos + " " + (out.buf.pos - pos) + "bytes" + " value=" + data);
            return;
        } else if (mMinor == 2) {
            int slength = data.length();
            // The GIOP 1.2 length is in bytes and has no terminator: "ab" writes 4, then two
            // shorts.
            int length = slength*2;
            out.write_ulong(length);
            int pos = out.buf.pos - 4;
            for (int i=0; i<slength; i++) out.write_short((short)data.charAt(i));
            if (log.isDebugEnabled())
                log.debug("write_wstring[1.2] @ " + pos + "-" + out.buf.pos + " " + (out.buf.pos - pos) + "bytes" + " value=" + data);
            return;
        }

        throw new MARSHAL("GIOP 1." + mMinor);

    }

    //-------------------------------------------------------------------------
    // Reading types

    // 8-bit chars
    char read_char(CdrInputStream in) {
        char c = (char) (in.buf.data[in.buf.pos++] & 0xff);
        if (c == '\0') throw new MARSHAL("null character in string");
        return c;
    }

    // single octet, null-terminated with 4/ulong length

    String read_string(CdrInputStream in) {
        int length = in.read_ulong();
        int pos = in.buf.pos - 4;
        // The length includes the terminator, so zero is invalid and 1 means the empty string.
        if (length == 0) throw new MARSHAL("zero-length string data");
        if (length < 0) throw new MARSHAL("negative string length");
        if (length > remaining(in)) throw new MARSHAL("string length exceeds message size");
        char[] array = new char[length - 1];
        in.read_char_array(array, 0, array.length);
        // The terminator is read separately from the array and must be 0.
        int c = in.read_octet();
        if (c != 0) throw new MARSHAL("missing null-terminator");
        String s = new String(array, 0, array.length);
        if (log.isDebugEnabled())
            log.debug("read_string @ " + pos + "-" + in.buf.pos + " " + (in.buf.pos - pos) + "bytes" + " value=" + s);
        return s;
    }

    // 16-bit chars, length encoding depends on GIOP minor version
    String read_wstring(CdrInputStream in) {
        if ((mMinor == 0) || (mMinor == 1)) {
            int len = in.read_long();
            int pos = in.buf.pos-4;
            if (len==0) return "";
            if (len < 0) throw new MARSHAL("negative wstring length");
            // The long cast keeps len * 2 from overflowing an int before the comparison.
            if ((long) len * 2 > remaining(in)) throw new MARSHAL("wstring length exceeds message size");
            char[] buf = new char[len];
            in.read_wchar_array(buf, 0, len);
            // All len wchars are consumed, but the last one, the terminator, is dropped: len 3
            // returns 2 chars.
            String rets = new String(buf, 0, len - 1);
            if (log.isDebugEnabled())
                log.debug("read_wstring[1.0] @ " + pos + "-" + in.buf.pos + " " + (in.buf.pos - pos) + "bytes" + " value=" + rets);
            return rets;
        } else if (mMinor == 2) {
            int blen = in.read_long();
            int pos = in.buf.pos-4;
            if (blen < 0) throw new MARSHAL("negative wstring length");
            if (blen > remaining(in)) throw new MARSHAL("wstring length exceeds message size");
            // blen counts bytes: 4 gives 2 chars.
            int ilen = blen/2;
            if (ilen==0) return "";
            char[] buf = new char[ilen];
            for (int i=0; i<ilen; i++) buf[i] = (char)in.read_ushort();
            String rets = new String(buf, 0, ilen);
            if (log.isDebugEnabled())
                log.debug("read_wstring[1.2] @ " + pos + "-" + in.buf.pos + " " + (in.buf.pos - pos) + "bytes" + " value=" + rets);
            return rets;
        }

        throw new MARSHAL("GIOP 1." + mMinor);
    }

    private static int remaining(CdrInputStream in) {
        // Bytes from the current position to the end of the backing array.
        return in.buf.data.length - in.buf.pos;
    }

    // 16-bit chars
    char read_wchar(CdrInputStream in) {
        if (mMinor == 2) {
            // With in.__swap() true, the second byte is taken as the high byte; otherwise the
            // first is.
            if (in.read_octet() != 2) throw new MARSHAL("wchar len != 2");
            byte b0 = in.read_octet();
            byte b1 = in.read_octet();
            if (in.__swap())
                return (char) (((b1 & 0xff) << 8) | (b0 & 0xff));
            else
                return (char) (((b0 & 0xff) << 8) | (b1 & 0xff));
        } else if ((mMinor == 1) || (mMinor == 0)) {
            return (char) in.read_ushort();
        }

        throw new MARSHAL("GIOP 1." + mMinor);
    }
}
