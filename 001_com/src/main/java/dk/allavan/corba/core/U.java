/*
 * Writes GIOP headers into a CDR output stream. The profile's major and minor version select the
 * layout: minor below 2 gives the 1.0/1.1 form, and any higher minor gives the 1.2 form. The
 * caller writes the message header, then a request, reply or locate-reply header, and then the
 * body.
 */
package dk.allavan.corba.core;

import org.omg.GIOP.LocateStatusType_1_2;
import org.omg.GIOP.MsgType_1_1;
import org.omg.GIOP.ReplyStatusType_1_2;
import org.omg.IOP.ServiceContext;
import org.omg.IOP.ServiceContextListHelper;

/**
 * Writes GIOP message headers in the version of the given profile, always big endian.
 */
class U {
    ORB orb;
    CdrOutputStream out;
    /**
     * The version is taken from the profile once, and every write below branches on minor.
     */
    int major;
    int minor;

    U(ORB orb, CdrOutputStream out, ProfileInfo profile) {
        this.orb = orb;
        this.out = out;
        this.major = profile.major;
        this.minor = profile.minor;
    }

    /**
     * The 12 byte message header: magic, version, flags, type and body size.
     */
    void writeMessageHeader(MsgType_1_1 type, boolean more_fragments, int size) {
        out.write_octet((byte) 'G');
        out.write_octet((byte) 'I');
        out.write_octet((byte) 'O');
        out.write_octet((byte) 'P');
        out.write_octet((byte) major);
        out.write_octet((byte) minor);
        // bit 0 is the byte order (big endian here), bit 1 says more fragments follow
        int flags = (minor > 0 && more_fragments) ? 2 : 0;
        // With minor 0 the fragment bit is never set, even when more_fragments is true, so only
        // the byte order bit, which is 0, goes out.
        out.write_octet((byte) flags);
        out.write_octet((byte) type.value());
        // The size is written as given; the caller supplies the body length, which excludes these
        // 12 header bytes.
        out.write_ulong(size);
    }

    void writeRequestHeader(int request_id, boolean response_expected, byte[] object_key,
                            String operation, ServiceContext[] scl) {
        // GIOP 1.0 and 1.1 put the service contexts first and send the object key directly, with
        // no target address union.
        if (minor < 2) {
            ServiceContextListHelper.write(out, scl);
            out.write_ulong(request_id);
            out.write_boolean(response_expected);
            // Only GIOP 1.1 has three reserved octets after the response flag.
            if (minor == 1) {
                out.write_octet((byte) 0);
                out.write_octet((byte) 0);
                out.write_octet((byte) 0);
            }
            out.write_ulong(object_key.length);
            out.write_octet_array(object_key, 0, object_key.length);
            out.write_string(operation);
            // empty requesting principal
            out.write_ulong(0);
        } else {
            out.write_ulong(request_id);
            // The 1.2 response flags: 3 asks for a full reply and 0 is a oneway call; three
            // reserved octets follow.
            out.write_octet((byte) (response_expected ? 3 : 0));
            out.write_octet((byte) 0);
            out.write_octet((byte) 0);
            out.write_octet((byte) 0);
            // target address: KeyAddr
            out.write_short((short) 0);
            out.write_ulong(object_key.length);
            out.write_octet_array(object_key, 0, object_key.length);
            out.write_string(operation);
            // In 1.2 the service contexts come after the operation. The stream is then aligned to
            // 8 because GIOP 1.2 starts the body on an 8-byte boundary.
            ServiceContextListHelper.write(out, scl);
            out.__alignNext(8);
        }
    }

    void writeReplyHeader(int request_id, ReplyStatusType_1_2 status, ServiceContext[] scl) {
        // A null list becomes empty, so a zero-length sequence is written instead of failing.
        if (scl == null)
            scl = new ServiceContext[0];
        // In 1.0/1.1 the order is contexts, request id, status; 1.2 moves the contexts last and
        // adds the 8-byte body alignment.
        if (minor < 2) {
            ServiceContextListHelper.write(out, scl);
            out.write_ulong(request_id);
            out.write_ulong(status.value());
        } else {
            out.write_ulong(request_id);
            out.write_ulong(status.value());
            ServiceContextListHelper.write(out, scl);
            out.__alignNext(8);
        }
    }

    /**
     * The locate reply header has the same layout for every version, so minor is not checked.
     */
    void writeLocateReply(int request_id, LocateStatusType_1_2 status) {
        out.write_ulong(request_id);
        out.write_ulong(status.value());
    }
}
