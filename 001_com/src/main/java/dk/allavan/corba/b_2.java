package dk.allavan.corba;

import dk.allavan.corba.core.CdrInputStream;
import dk.allavan.corba.core.ORB;

import java.io.UnsupportedEncodingException;

import org.omg.CSIIOP.CompoundSecMechList;
import org.omg.CSIIOP.CompoundSecMechListHelper;
import org.omg.CSIIOP.TLS_SEC_TRANS;
import org.omg.CSIIOP.TLS_SEC_TRANSHelper;
import org.omg.IOP.TaggedComponent;
import org.omg.SSLIOP.SSL;
import org.omg.SSLIOP.SSLHelper;

/**
 * Decoding of the CSIv2 and SSL parts of IORs and security contexts.
 */
public final class b_2 {

    /** DER encoding of the GSSUP mechanism OID 2.23.130.1.1.1. */
    public static final byte[] GSSUP_OID = { 0x06, 0x06, 0x67, (byte) 0x81, 0x02, 0x01, 0x01, 0x01 };

    private b_2() {
    }

    /** An IDL unsigned short as an int. */
    public static int us2i(short s) {
        return s & 0xFFFF;
    }

    /** A stream over a CDR encapsulation, its byte order already read. */
    public static CdrInputStream input(ORB orb, byte[] data) {
        CdrInputStream in = new CdrInputStream(data, orb);
        in.__readEndian();
        return in;
    }

    public static SSL unmarshalSSL(ORB orb, TaggedComponent component) {
        return SSLHelper.read(new CdrInputStream(component, orb));
    }

    public static SSL unmarshalSSL(ORB orb, byte[] data) {
        return SSLHelper.read(input(orb, data));
    }

    public static TLS_SEC_TRANS unmarshalTLS(ORB orb, TaggedComponent component) {
        return TLS_SEC_TRANSHelper.read(new CdrInputStream(component, orb));
    }

    public static TLS_SEC_TRANS unmarshalTLS(ORB orb, byte[] data) {
        return TLS_SEC_TRANSHelper.read(input(orb, data));
    }

    public static CompoundSecMechList unmarshalCompoundSecMechList(ORB orb, TaggedComponent component) {
        return CompoundSecMechListHelper.read(new CdrInputStream(component, orb));
    }

    /** The octet sequence inside a CDR encapsulation. */
    public static byte[] uncapsulateByteArray(byte[] data) {
        return uncapsulateByteArray(data, null);
    }

    public static byte[] uncapsulateByteArray(byte[] data, ORB orb) {
        CdrInputStream in = input(orb, data);
        byte[] result = new byte[in.read_ulong()];
        in.read_octet_array(result, 0, result.length);
        return result;
    }

    /**
     * The name in a GSS exported name (04 01, mechanism OID, name), or null when data is not
     * one.
     */
    public static String decodeGSSExportedName(byte[] data) {
        if (data == null || data.length < 8 || data[0] != 0x04 || data[1] != 0x01)
            return null;
        int oid_len = ((data[2] & 0xFF) << 8) | (data[3] & 0xFF);
        int pos = 4 + oid_len;
        if (data.length < pos + 4)
            return null;
        int name_len = ((data[pos] & 0xFF) << 24) | ((data[pos + 1] & 0xFF) << 16)
                | ((data[pos + 2] & 0xFF) << 8) | (data[pos + 3] & 0xFF);
        pos += 4;
        if (name_len < 0 || data.length < pos + name_len)
            return null;
        try {
            return new String(data, pos, name_len, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            return null;
        }
    }

    /**
     * A DER encoded OID in dotted form, e.g. "2.23.130.1.1.1"; other DER values in hex.
     */
    public static String der2string(byte[] der) {
        if (der.length < 2 || der[0] != 0x06 || (der[1] & 0xFF) != der.length - 2)
            return dk.allavan.corba.core.a.byteArrayToHex(der);
        StringBuffer sb = new StringBuffer();
        int first = der[2] & 0xFF;
        // the first octet holds the first two arcs
        int arc1 = first < 80 ? first / 40 : 2;
        sb.append(arc1).append('.').append(first - 40 * arc1);
        long value = 0;
        for (int i = 3; i < der.length; i++) {
            value = (value << 7) | (der[i] & 0x7F);
            if ((der[i] & 0x80) == 0) {
                sb.append('.').append(value);
                value = 0;
            }
        }
        return sb.toString();
    }
}
