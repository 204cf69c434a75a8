/*
 * Runs one client request through the client request interceptors and records what they see in a
 * shared Info object. sendRequest fills in the request id, lets interceptors run their send point,
 * and then copies every service context they added onto the outgoing request. preUnmarshal reports
 * a system exception or a forward to the interceptors before rethrowing it. setUserException marks
 * the status, and postUnmarshal then picks receive_exception, receive_reply or receive_other from
 * the recorded status and whether a reply was expected.
 */
package dk.allavan.corba.b;

import dk.allavan.corba.core.CdrInputStream;
import dk.allavan.corba.core.Connection;
import dk.allavan.corba.core.ORB;
import dk.allavan.corba.core.PolicyList;
import dk.allavan.corba.core.ProfileInfo;
import dk.allavan.corba.core.t;
import dk.allavan.corba.core.x;
import dk.allavan.corba.core.y;

import java.util.ArrayList;
import java.util.List;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_INV_ORDER;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.Policy;
import org.omg.CORBA.SystemException;
import org.omg.IOP.IOR;
import org.omg.IOP.ServiceContext;
import org.omg.IOP.TaggedComponent;
import org.omg.IOP.TaggedProfile;
import org.omg.PortableInterceptor.ClientRequestInfo;
import org.omg.PortableInterceptor.InvalidSlot;
import org.omg.PortableInterceptor.SUCCESSFUL;
import org.omg.PortableInterceptor.SYSTEM_EXCEPTION;
import org.omg.PortableInterceptor.USER_EXCEPTION;

/**
 * A client request that passes the client request interceptors: send_request before the
 * header is written, and receive_reply, receive_exception or receive_other with the outcome.
 */
public class b extends t {
    /**
     * Fetched from the ORB once, at construction; every interception point of this request goes
     * through it.
     */
    final a manager;
    /**
     * The IOR actually invoked, which can differ from orig_ior after a forward; effective_target
     * and effective_profile read it.
     */
    final IOR effective_ior;
    final IOR orig_ior;
    /**
     * Shared by all interception points of this request; the interceptors read and change its
     * status, exception and added contexts.
     */
    final Info info;

    public b(ORB orb, Connection client, ProfileInfo profile, PolicyList policies, String operation,
             boolean responseExpected, IOR effective_ior, IOR orig_ior) {
        super(orb, client, profile, policies, operation, responseExpected);
        this.manager = orb.__getInterceptorManager();
        this.effective_ior = effective_ior;
        this.orig_ior = orig_ior;
        // Info's constructor reads orb, operation, response_expected and policies, which the super
        // call has just set; the request id in it stays 0 until sendRequest.
        this.info = new Info();
    }

    protected void sendRequest() throws y {
        // Info was built with id 0, so the real id is copied in before the interceptors can read
        // it.
        info.request_id = request_id;
        // Interceptors may call add_request_service_context during this call, so info.added is
        // only complete once it returns.
        manager.clientSendRequest(info);
        // Contexts go out in the order first added; one replaced with replace=true keeps its
        // original position.
        for (int i = 0; i < info.added.size(); i++)
            addRequestServiceContext((ServiceContext) info.added.get(i));
    }

    public CdrInputStream preUnmarshal() throws x, y {
        CdrInputStream in;
        try {
            in = super.preUnmarshal();
        } catch (SystemException ex) {
            // A system exception while reading the reply becomes SYSTEM_EXCEPTION status with the
            // class name as id, and is rethrown unchanged after receive_exception.
            info.__setStatus(SYSTEM_EXCEPTION.value);
            info.__setReceivedEx(ex, ex.getClass().getName());
            manager.clientReceiveException(info);
            throw ex;
        } catch (y ex) {
            // A y carries the IOR to forward to; interceptors get receive_other with that IOR, and
            // the y is rethrown.
            info.__setForwardIOR(ex.getIor());
            manager.clientReceiveOther(info);
            throw ex;
        }
        return in;
    }

    /**
     * Only the repository id is known here, so the exception object is recorded as null;
     * postUnmarshal later raises receive_exception from this status.
     */
    public void setUserException(String id) {
        super.setUserException(id);
        info.__setStatus(USER_EXCEPTION.value);
        info.__setReceivedEx(null, id);
    }

    /**
     * The point is chosen after the superclass finishes: USER_EXCEPTION set by setUserException
     * gives receive_exception, a two-way reply becomes SUCCESSFUL and receive_reply, and a oneway
     * gives receive_other.
     */
    public void postUnmarshal() throws x, y {
        super.postUnmarshal();
        if (info.reply_status() == USER_EXCEPTION.value) {
            manager.clientReceiveException(info);
        } else if (response_expected) {
            info.__setStatus(SUCCESSFUL.value);
            manager.clientReceiveReply(info);
        } else {
            manager.clientReceiveOther(info);
        }
    }

    /**
     * What client request interceptors see of this request.
     */
    class Info extends ServerRequestInfo implements ClientRequestInfo {
        /**
         * Contexts added by interceptors, at most one per context_id, as kept by
         * add_request_service_context.
         */
        final List added = new ArrayList();

        Info() {
            // The request id starts at 0, and both context lists start empty; request contexts
            // live in added instead.
            super(b.this.orb, 0, b.this.operation, b.this.response_expected, b.this.policies,
                  new ArrayList(), new ArrayList());
        }

        public ServiceContext get_reply_service_context(int id) {
            // A null array and a missing id both end in BAD_PARAM.
            ServiceContext[] scl = replyServiceContexts();
            if (scl != null)
                for (int i = 0; i < scl.length; i++)
                    if (scl[i].context_id == id)
                        return scl[i];
            throw new BAD_PARAM("no service context id: " + id);
        }

        public ServiceContext get_request_service_context(int id) {
            // Only contexts that interceptors added are searched, not any the ORB put on the
            // request itself.
            for (int i = 0; i < added.size(); i++)
                if (((ServiceContext) added.get(i)).context_id == id)
                    return (ServiceContext) added.get(i);
            throw new BAD_PARAM("no service context id: " + id);
        }

        public Any get_slot(int id) throws InvalidSlot {
            // No slots are kept on the client side, so every id throws InvalidSlot.
            throw new InvalidSlot();
        }

        public org.omg.CORBA.Object target() {
            return orb.__createObject(orig_ior);
        }

        public org.omg.CORBA.Object effective_target() {
            return orb.__createObject(effective_ior);
        }

        public TaggedProfile effective_profile() {
            // The profile is taken by the selected profile's index in the effective IOR, not the
            // original one.
            return effective_ior.profiles[selectedProfile.index];
        }

        public Any received_exception() {
            // BAD_INV_ORDER until preUnmarshal or setUserException has recorded an exception.
            if (received_ex == null)
                throw new BAD_INV_ORDER("no exception received");
            Any any = orb.create_any();
            // A system exception is written in reply body form: repository id, minor code,
            // completion status.
            if (received_ex instanceof SystemException)
                dk.allavan.corba.core.A.marshalSystemException(
                        (dk.allavan.corba.core.CdrOutputStream) any.create_output_stream(), (SystemException) received_ex);
            return any;
        }

        public String received_exception_id() {
            return received_ex_id;
        }

        public TaggedComponent get_effective_component(int id) {
            // Returns the first component with the tag; none, or a null component array, gives
            // BAD_PARAM minor 28.
            TaggedComponent[] all = selectedProfile.components;
            if (all != null)
                for (int i = 0; i < all.length; i++)
                    if (all[i].tag == id)
                        return all[i];
            throw new BAD_PARAM("no tagged component " + id, 28, org.omg.CORBA.CompletionStatus.COMPLETED_NO);
        }

        public TaggedComponent[] get_effective_components(int id) {
            // Collects every component with the tag, in profile order; an empty result is
            // BAD_PARAM rather than an empty array.
            List list = new ArrayList();
            TaggedComponent[] all = selectedProfile.components;
            if (all != null)
                for (int i = 0; i < all.length; i++)
                    if (all[i].tag == id)
                        list.add(all[i]);
            if (list.size() == 0)
                throw new BAD_PARAM("no tagged component " + id, 28, org.omg.CORBA.CompletionStatus.COMPLETED_NO);
            return (TaggedComponent[]) list.toArray(new TaggedComponent[list.size()]);
        }

        /**
         * The policy of that type in effect; INV_POLICY when there is none.
         */
        public Policy get_request_policy(int type) {
            // A null policy list counts as holding no policy.
            Policy policy = policies == null ? null : policies.get(type);
            if (policy == null)
                throw new org.omg.CORBA.INV_POLICY("no policy of type " + type, 2, org.omg.CORBA.CompletionStatus.COMPLETED_NO);
            return policy;
        }

        public void add_request_service_context(ServiceContext ctx, boolean replace) {
            // For a context_id already present, replace=true overwrites it in place and
            // replace=false throws BAD_INV_ORDER minor 11; a new id is appended.
            for (int i = 0; i < added.size(); i++) {
                if (((ServiceContext) added.get(i)).context_id == ctx.context_id) {
                    if (!replace)
                        throw new BAD_INV_ORDER("service context " + ctx.context_id + " already set", 11,
                                org.omg.CORBA.CompletionStatus.COMPLETED_NO);
                    added.set(i, ctx);
                    return;
                }
            }
            added.add(ctx);
        }
    }
}
