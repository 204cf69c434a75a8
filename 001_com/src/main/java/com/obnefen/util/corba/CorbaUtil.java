package com.obnefen.util.corba;

import dk.allavan.corba.core.CdrInputStream;
import dk.allavan.corba.core.CdrOutputStream;
import dk.allavan.corba.core.e;

import org.omg.CORBA.ORB;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * CDR encapsulations: a byte string that starts with its own byte-order flag, as used in tagged
 * components and service contexts.
 */
public class CorbaUtil {

    /** Returns a stream whose first byte is the byte-order flag. */
    public static OutputStream create_encapsulated_output_stream() {
        CdrOutputStream out = new CdrOutputStream();
        out.__writeEndian();
        return out;
    }

    /** The bytes written to a stream from {@link #create_encapsulated_output_stream()}. */
    public static byte[] extract_data(OutputStream out) {
        return ((CdrOutputStream) out).__getByteArray();
    }

    /** Opens len bytes of data from off as an encapsulation, reading its byte-order flag first. */
    public static InputStream open_encapsulated_input_stream(byte[] data, int off, int len, ORB orb) {
        CdrInputStream in = new CdrInputStream(new e(data, off, len), (dk.allavan.corba.core.ORB) orb, false);
        in.__readEndian();
        return in;
    }
}
