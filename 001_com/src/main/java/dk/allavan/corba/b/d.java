/*
 * Holds what server request interceptors see of one request. It takes the id, operation and
 * response flag from the ServerRequest, and its lists are shared with the caller. Servant and POA
 * arrive later through setServant, and until then adapter_name, target_is_a and
 * target_most_derived_interface throw BAD_INV_ORDER. Slots are per request, and reply contexts are
 * added to responseSCL with replace rules.
 */
package dk.allavan.corba.b;

import dk.allavan.corba.core.ORB;
import dk.allavan.corba.core.POAImpl;
import dk.allavan.corba.core.PolicyList;
import dk.allavan.corba.core.ServerRequest;

import java.util.Arrays;
import java.util.List;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_INV_ORDER;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.Policy;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.UnknownUserException;
import org.omg.IOP.ServiceContext;
import org.omg.PortableInterceptor.InvalidSlot;
import org.omg.PortableServer.Servant;

/**
 * What server request interceptors see of a request.
 */
public class d extends ServerRequestInfo implements org.omg.PortableInterceptor.ServerRequestInfo {
    final ServerRequest request;
    final byte[] adapter_id;
    final byte[] object_id;
    /**
     * Null until setServant; methods needing it throw BAD_INV_ORDER before then.
     */
    Servant servant;
    POAImpl poa;
    /**
     * One Any per slot id, null until it is read or set.
     */
    final Any[] slots;

    d(ORB orb, ServerRequest request, List requestSCL, List replySCL, PolicyList policies,
      byte[] adapter_id, byte[] object_id, int slot_count) {
        super(orb, request.getRequestID(), request.getOperation(), request.responseExpected(),
              policies, requestSCL, replySCL);
        this.request = request;
        this.adapter_id = adapter_id;
        this.object_id = object_id;
        this.slots = new Any[slot_count];
    }

    void setServant(Servant servant, POAImpl poa) {
        this.servant = servant;
        this.poa = poa;
    }

    public Any sending_exception() {
        // The user exception's own Any is returned as is; a system exception is written fresh into
        // a new Any.
        if (received_ex instanceof UnknownUserException)
            return ((UnknownUserException) received_ex).except;
        if (received_ex instanceof SystemException) {
            Any any = orb.create_any();
            org.omg.CORBA.portable.OutputStream out = any.create_output_stream();
            dk.allavan.corba.core.A.marshalSystemException((dk.allavan.corba.core.CdrOutputStream) out, (SystemException) received_ex);
            return any;
        }
        throw new BAD_INV_ORDER("no exception is being sent");
    }

    public byte[] object_id() {
        return object_id;
    }

    public byte[] adapter_id() {
        return adapter_id;
    }

    public String server_id() {
        // Always the empty string.
        return "";
    }

    public String orb_id() {
        return "";
    }

    public String[] adapter_name() {
        if (poa == null)
            throw new BAD_INV_ORDER("no adapter yet");
        // Holds only the POA's own name, as a single element.
        return new String[] { poa.the_name() };
    }

    public String target_most_derived_interface() {
        if (servant == null || poa == null)
            throw new BAD_INV_ORDER("no servant yet");
        // The first entry of _all_interfaces is taken as the most derived interface.
        return servant._all_interfaces(poa, object_id)[0];
    }

    /**
     * The policy of that type in effect; INV_POLICY when there is none.
     */
    public Policy get_server_policy(int type) {
        Policy policy = policies == null ? null : policies.get(type);
        if (policy == null)
            throw new org.omg.CORBA.INV_POLICY("no policy of type " + type, 2, org.omg.CORBA.CompletionStatus.COMPLETED_NO);
        return policy;
    }

    public Any get_slot(int id) throws InvalidSlot {
        if (id < 0 || id >= slots.length)
            throw new InvalidSlot();
        // Reading a slot never set gives a new empty Any rather than null. With slot_count 2, ids
        // 0 and 1 work and 2 throws InvalidSlot.
        if (slots[id] == null)
            slots[id] = orb.create_any();
        return slots[id];
    }

    public void set_slot(int id, Any data) throws InvalidSlot {
        if (id < 0 || id >= slots.length)
            throw new InvalidSlot();
        slots[id] = data;
    }

    public boolean target_is_a(String id) {
        if (servant == null || poa == null)
            throw new BAD_INV_ORDER("no servant yet");
        return servant._is_a(id);
    }

    /**
     * Adds a context to the reply; one with the same id is replaced only when replace is set.
     */
    public void add_reply_service_context(ServiceContext ctx, boolean replace) {
        // A duplicate context_id is overwritten when replace is set; otherwise it throws
        // BAD_INV_ORDER minor 15.
        for (int i = 0; i < responseSCL.size(); i++) {
            if (((ServiceContext) responseSCL.get(i)).context_id == ctx.context_id) {
                if (!replace)
                    throw new BAD_INV_ORDER("service context " + ctx.context_id + " already set", 15,
                            org.omg.CORBA.CompletionStatus.COMPLETED_NO);
                responseSCL.set(i, ctx);
                return;
            }
        }
        responseSCL.add(ctx);
    }

    static List list(ServiceContext[] scl) {
        // Copies into an ArrayList so contexts can be added later; a null array gives an empty
        // list.
        return new java.util.ArrayList(Arrays.asList(scl == null ? new ServiceContext[0] : scl));
    }
}
