/*
 * Creates codecs only for CDR encapsulation of GIOP major version 1 up to minor 2, each tied to
 * this ORB.
 */
package dk.allavan.corba.b;

import dk.allavan.corba.core.ORB;

import org.omg.CORBA.LocalObject;
import org.omg.IOP.Codec;
import org.omg.IOP.CodecFactory;
import org.omg.IOP.ENCODING_CDR_ENCAPS;
import org.omg.IOP.Encoding;
import org.omg.IOP.CodecFactoryPackage.UnknownEncoding;

/**
 * The CodecFactory initial service: CDR encapsulation codecs of GIOP 1.0 to 1.2.
 */
public class c extends LocalObject implements CodecFactory {
    final ORB orb;

    public c(ORB orb) {
        this.orb = orb;
    }

    public Codec create_codec(Encoding enc) throws UnknownEncoding {
        // For example, version 1.2 is accepted, while 1.3 or 2.0 throws UnknownEncoding.
        if (enc.format != ENCODING_CDR_ENCAPS.value || enc.major_version != 1 || enc.minor_version > 2)
            throw new UnknownEncoding();
        return new CodecImpl(orb, enc);
    }
}
