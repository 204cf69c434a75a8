package dk.allavan.corba.core;

import org.omg.CORBA.BooleanHolder;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.StringHolder;
import org.omg.GIOP.LocateRequestHeader_1_0;
import org.omg.GIOP.LocateRequestHeader_1_0Helper;
import org.omg.GIOP.LocateRequestHeader_1_2;
import org.omg.GIOP.LocateRequestHeader_1_2Helper;
import org.omg.GIOP.MsgType_1_1;
import org.omg.GIOP.ReplyStatusType_1_2;
import org.omg.GIOP.ReplyStatusType_1_2Holder;
import org.omg.GIOP.TargetAddress;
import org.omg.GIOP.TargetAddressHelper;
import org.omg.GIOP.TargetAddressHolder;
import org.omg.IOP.ServiceContextListHelper;
import org.omg.IOP.ServiceContextListHolder;

/**
 * Reads GIOP messages: first the 12 byte header, then the body, which may come in fragments,
 * then the message headers of requests, replies and locate requests.
 */
class V {
    ORB orb;

    int giop_major;
    int giop_minor;
    MsgType_1_1 type;
    /** Stream over the body of the last complete message. */
    CdrInputStream in;

    private boolean swap;
    private boolean more_fragments;
    private int size;

    /** Body of a fragmented message read so far, or null. */
    private e pending;
    private MsgType_1_1 pending_type;
    private boolean pending_swap;

    V(ORB orb) {
        this.orb = orb;
    }

    /**
     * Decodes the 12 byte message header at the buffer's position and moves past it.
     */
    void extractHeader(e buf) {
        byte[] d = buf.data;
        int p = buf.pos;
        if (buf.remaining() < 12 || d[p] != 'G' || d[p + 1] != 'I' || d[p + 2] != 'O' || d[p + 3] != 'P')
            throw new MARSHAL("not a GIOP message", 0, CompletionStatus.COMPLETED_MAYBE);
        giop_major = d[p + 4];
        giop_minor = d[p + 5];
        if (giop_major != 1 || giop_minor > 2)
            throw new MARSHAL("unsupported GIOP version " + giop_major + "." + giop_minor, 0, CompletionStatus.COMPLETED_MAYBE);
        int flags = d[p + 6];
        swap = (flags & 1) != 0;
        // GIOP 1.0 has no fragments; its flags octet is the byte order alone
        more_fragments = giop_minor > 0 && (flags & 2) != 0;
        int t = d[p + 7];
        if (t < 0 || t > MsgType_1_1._Fragment)
            throw new MARSHAL("unknown GIOP message type " + t, 0, CompletionStatus.COMPLETED_MAYBE);
        type = MsgType_1_1.from_int(t);
        if (swap)
            size = (d[p + 8] & 0xFF) | ((d[p + 9] & 0xFF) << 8) | ((d[p + 10] & 0xFF) << 16) | ((d[p + 11] & 0xFF) << 24);
        else
            size = ((d[p + 8] & 0xFF) << 24) | ((d[p + 9] & 0xFF) << 16) | ((d[p + 10] & 0xFF) << 8) | (d[p + 11] & 0xFF);
        if (size < 0)
            throw new MARSHAL("bad GIOP message size " + size, 0, CompletionStatus.COMPLETED_MAYBE);
        buf.pos = p + 12;
    }

    /** Size of the body of the message whose header was read last. */
    int size() {
        return size;
    }

    /**
     * Takes the body of the message just read. Returns true when a whole message is there (the
     * fragments of a fragmented one joined), false when more fragments must be read.
     */
    boolean consumeBuffer(e buf) {
        if (type.value() == MsgType_1_1._Fragment) {
            if (pending == null)
                throw new MARSHAL("fragment without a message", 0, CompletionStatus.COMPLETED_MAYBE);
            int start = buf.pos;
            // GIOP 1.2 fragments start with the request id
            if (giop_minor >= 2)
                start += 4;
            int len = buf.limit() - start;
            if (len > 0) {
                pending.grow(len);
                pending.put(buf.data, start, len);
            }
            if (more_fragments)
                return false;
            type = pending_type;
            swap = pending_swap;
            e whole = pending;
            pending = null;
            whole.pos = 12;
            in = new CdrInputStream(whole, orb, swap);
            return true;
        }
        if (more_fragments) {
            int len = buf.limit() - buf.pos;
            pending = new e(new byte[12 + len], 0, 0);
            pending.grow(12 + len);
            pending.put(buf.data, 0, 12 + len);
            pending.off = 12;
            pending_type = type;
            pending_swap = swap;
            return false;
        }
        in = new CdrInputStream(buf, orb, swap);
        return true;
    }

    CdrInputStream input() {
        return in;
    }

    /**
     * Reads a request header. The target always comes back as a key address for GIOP 1.0 and
     * 1.1; the request id is returned.
     */
    int readRequestHeader(BooleanHolder responseExpected, TargetAddressHolder target,
                          StringHolder operation, ServiceContextListHolder scl) {
        int request_id;
        if (giop_minor < 2) {
            scl.value = ServiceContextListHelper.read(in);
            request_id = in.read_ulong();
            responseExpected.value = in.read_boolean();
            if (giop_minor == 1) {
                // reserved octets
                in.read_octet();
                in.read_octet();
                in.read_octet();
            }
            byte[] key = new byte[in.read_ulong()];
            in.read_octet_array(key, 0, key.length);
            target.value = new TargetAddress();
            target.value.object_key(key);
            operation.value = in.read_string();
            // requesting principal, unused
            byte[] principal = new byte[in.read_ulong()];
            in.read_octet_array(principal, 0, principal.length);
        } else {
            request_id = in.read_ulong();
            int response_flags = in.read_octet();
            responseExpected.value = (response_flags & 1) != 0;
            in.read_octet();
            in.read_octet();
            in.read_octet();
            target.value = TargetAddressHelper.read(in);
            operation.value = in.read_string();
            scl.value = ServiceContextListHelper.read(in);
            alignBody();
        }
        return request_id;
    }

    /**
     * Reads a locate request header and returns its request id.
     */
    int readLocateRequest(TargetAddressHolder target) {
        if (giop_minor < 2) {
            LocateRequestHeader_1_0 hdr = LocateRequestHeader_1_0Helper.read(in);
            target.value = new TargetAddress();
            target.value.object_key(hdr.object_key);
            return hdr.request_id;
        }
        LocateRequestHeader_1_2 hdr = LocateRequestHeader_1_2Helper.read(in);
        target.value = hdr.target;
        return hdr.request_id;
    }

    /**
     * Reads a reply header and returns its request id; the stream is left at the reply body.
     */
    int readReplyHeader(ReplyStatusType_1_2Holder status, ServiceContextListHolder scl) {
        int request_id;
        if (giop_minor < 2) {
            scl.value = ServiceContextListHelper.read(in);
            request_id = in.read_ulong();
            status.value = ReplyStatusType_1_2.from_int(in.read_ulong());
        } else {
            request_id = in.read_ulong();
            status.value = ReplyStatusType_1_2.from_int(in.read_ulong());
            scl.value = ServiceContextListHelper.read(in);
            alignBody();
        }
        return request_id;
    }

    /** In GIOP 1.2 a non-empty body starts on an 8 byte boundary. */
    private void alignBody() {
        if (in.available() > 0)
            in.__align(8);
    }
}
