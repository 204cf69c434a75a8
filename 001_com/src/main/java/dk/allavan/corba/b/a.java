/*
 * Holds the ORB's portable interceptor lists and runs them. init loads the initializer classes
 * named in the system and given properties and calls pre_init and then post_init on each with an
 * InitInfo, through which they register client, server and IOR interceptors, initial references,
 * policy factories and slots. The ORB then calls the client, server and establishComponents
 * methods at each interception point: request-side points walk a list in registration order,
 * reply-side points in reverse, and a ForwardRequest raised by an interceptor is rethrown as a y
 * carrying the forward target's IOR. slotCount is passed to each server request info d created
 * here.
 */
package dk.allavan.corba.b;

import dk.allavan.corba.core.ORB;
import dk.allavan.corba.core.ObjectDelegate;
import dk.allavan.corba.core.POAImpl;
import dk.allavan.corba.core.PolicyList;
import dk.allavan.corba.core.ServerRequest;
import dk.allavan.corba.core.y;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Category;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.Policy;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.IOP.CodecFactory;
import org.omg.IOP.IOR;
import org.omg.IOP.ServiceContext;
import org.omg.IOP.TaggedComponent;
import org.omg.PortableInterceptor.ClientRequestInfo;
import org.omg.PortableInterceptor.ClientRequestInterceptor;
import org.omg.PortableInterceptor.ForwardRequest;
import org.omg.PortableInterceptor.IORInfo;
import org.omg.PortableInterceptor.IORInterceptor;
import org.omg.PortableInterceptor.Interceptor;
import org.omg.PortableInterceptor.ORBInitInfo;
import org.omg.PortableInterceptor.ORBInitializer;
import org.omg.PortableInterceptor.ObjectReferenceFactory;
import org.omg.PortableInterceptor.ObjectReferenceTemplate;
import org.omg.PortableInterceptor.PolicyFactory;
import org.omg.PortableInterceptor.SUCCESSFUL;
import org.omg.PortableInterceptor.SYSTEM_EXCEPTION;
import org.omg.PortableInterceptor.ServerRequestInterceptor;
import org.omg.PortableInterceptor.USER_EXCEPTION;
import org.omg.PortableInterceptor.ORBInitInfoPackage.DuplicateName;
import org.omg.PortableInterceptor.ORBInitInfoPackage.InvalidName;
import org.omg.PortableServer.Servant;

/**
 * The portable interceptors of an ORB: runs the ORB initializers named by the properties
 * org.omg.PortableInterceptor.ORBInitializerClass.&lt;class&gt; and calls the registered
 * interceptors at the interception points.
 */
public class a {
    static Category log = Category.getInstance(a.class);

    static final String INITIALIZER_PREFIX = "org.omg.PortableInterceptor.ORBInitializerClass.";

    final ORB orb;
    /**
     * These three lists are filled only through InitInfo during init; the interception methods
     * iterate them in place.
     */
    final List clientInterceptors = new ArrayList();
    final List serverInterceptors = new ArrayList();
    final List iorInterceptors = new ArrayList();
    /**
     * Next free slot id; allocate_slot_id hands out 0, 1, 2 in call order, so after three calls it
     * is 3.
     */
    int slotCount;
    /**
     * Defaults to an empty array so arguments() never returns null when init got no args.
     */
    String[] args = new String[0];

    public a(ORB orb) {
        this.orb = orb;
    }

    /**
     * Runs pre_init of all initializers, then post_init of all. An initializer class that cannot
     * be loaded is logged and skipped.
     */
    public void init(String[] args, Properties props) {
        if (args != null)
            this.args = args;
        // A set, so a class named both in the system properties and in props is instantiated once;
        // being a HashSet, it gives the initializers no fixed order.
        Set names = new HashSet();
        collect(names, System.getProperties());
        if (props != null)
            collect(names, props);

        List initializers = new ArrayList();
        for (Iterator it = names.iterator(); it.hasNext();) {
            String name = (String) it.next();
            try {
                // The context class loader lets classes on the application's class path be found;
                // newInstance needs a public no-argument constructor.
                Class clazz = Class.forName(name, true, Thread.currentThread().getContextClassLoader());
                initializers.add(clazz.newInstance());
            } catch (Exception ex) {
                log.warn("cannot load ORB initializer " + name, ex);
            } catch (LinkageError ex) {
                log.warn("cannot load ORB initializer " + name, ex);
            }
        }
        InitInfo info = new InitInfo();
        // Every pre_init finishes before any post_init, so registrations made in any pre_init are
        // in place when the first post_init runs.
        for (int i = 0; i < initializers.size(); i++)
            ((ORBInitializer) initializers.get(i)).pre_init(info);
        for (int i = 0; i < initializers.size(); i++)
            ((ORBInitializer) initializers.get(i)).post_init(info);
        info.done = true;
    }

    private static void collect(Set names, Properties props) {
        for (Enumeration e = props.propertyNames(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            if (key.startsWith(INITIALIZER_PREFIX))
                names.add(key.substring(INITIALIZER_PREFIX.length()));
        }
    }

    public boolean haveServerInterceptors() {
        return serverInterceptors.size() > 0;
    }

    public boolean haveClientInterceptors() {
        return clientInterceptors.size() > 0;
    }

    static IOR iorOf(org.omg.CORBA.Object obj) {
        // Precondition: obj is an ObjectImpl whose delegate is this ORB's ObjectDelegate; any
        // other reference fails with ClassCastException.
        return ((ObjectDelegate) ((ObjectImpl) obj)._get_delegate()).__ior();
    }

    // ------------------------------------------------------------------ IOR interceptors

    /**
     * Lets the IOR interceptors add components for the references of an adapter:
     * profileMap maps profile tags (Integer) to the component lists of those profiles,
     * allComponents gets the components of every profile.
     */
    public void establishComponents(String name, Map profileMap, List allComponents, PolicyList policies) {
        // One Info is shared by all IOR interceptors, so components added by one are already in
        // the lists the next one works on.
        Info info = new Info(profileMap, allComponents, policies);
        for (int i = 0; i < iorInterceptors.size(); i++) {
            IORInterceptor interceptor = (IORInterceptor) iorInterceptors.get(i);
            try {
                interceptor.establish_components(info);
            } catch (SystemException ex) {
                log.warn("IOR interceptor " + interceptor.name() + " failed for " + name, ex);
            }
        }
    }

    class Info extends LocalObject implements IORInfo {
        final Map profileMap;
        final List allComponents;
        final PolicyList policies;
        ObjectReferenceFactory factory;

        Info(Map profileMap, List allComponents, PolicyList policies) {
            this.profileMap = profileMap;
            this.allComponents = allComponents;
            this.policies = policies;
        }

        /**
         * The policy of that type in effect; INV_POLICY when there is none.
         */
        public Policy get_effective_policy(int type) {
            // A null policy list is treated like a list without that type, both giving INV_POLICY.
            Policy policy = policies == null ? null : policies.get(type);
            if (policy == null)
                throw new org.omg.CORBA.INV_POLICY("no policy of type " + type, 2, org.omg.CORBA.CompletionStatus.COMPLETED_NO);
            return policy;
        }

        public void add_ior_component(TaggedComponent component) {
            // The component goes into allComponents; the caller owns that list and decides what it
            // is applied to.
            allComponents.add(component);
        }

        public void add_ior_component_to_profile(TaggedComponent component, int profile_id) {
            // Profiles are keyed by Integer tag, so a profile_id missing from profileMap raises
            // BAD_PARAM rather than dropping the component.
            List list = (List) profileMap.get(new Integer(profile_id));
            if (list == null)
                throw new BAD_PARAM("no profile with tag " + profile_id, 29,
                        org.omg.CORBA.CompletionStatus.COMPLETED_NO);
            list.add(component);
        }

        public int manager_id() {
            return 0;
        }

        public short state() {
            return org.omg.PortableInterceptor.ACTIVE.value;
        }

        public ObjectReferenceTemplate adapter_template() {
            // Object reference templates are not offered: all three template methods throw
            // NO_IMPLEMENT.
            throw new org.omg.CORBA.NO_IMPLEMENT("object reference templates");
        }

        public ObjectReferenceFactory current_factory() {
            throw new org.omg.CORBA.NO_IMPLEMENT("object reference templates");
        }

        public void current_factory(ObjectReferenceFactory factory) {
            throw new org.omg.CORBA.NO_IMPLEMENT("object reference templates");
        }
    }

    // ------------------------------------------------------------------ server side

    public d serverCreateReceiveRequest(ServerRequest request, ServiceContext[] requestSCL, List replySCL,
                                        PolicyList policies, byte[] adapter_id, byte[] object_id) {
        // The request's service contexts go through d.list, while replySCL stays the caller's
        // list; slotCount is passed as it stands at this call.
        return new d(orb, request, d.list(requestSCL), replySCL, policies, adapter_id, object_id, slotCount);
    }

    public void serverReceiveRequestServiceContexts(d sri) throws y {
        try {
            for (int i = 0; i < serverInterceptors.size(); i++)
                ((ServerRequestInterceptor) serverInterceptors.get(i)).receive_request_service_contexts(sri);
        } catch (ForwardRequest fr) {
            throw new y(iorOf(fr.forward), false);
        }
    }

    public void serverReceiveRequest(d sri) throws y {
        try {
            for (int i = 0; i < serverInterceptors.size(); i++)
                ((ServerRequestInterceptor) serverInterceptors.get(i)).receive_request(sri);
        } catch (ForwardRequest fr) {
            throw new y(iorOf(fr.forward), false);
        }
    }

    public void serverSetupServant(d sri, Servant servant, POAImpl poa) {
        sri.setServant(servant, poa);
    }

    /** The interception points after a reply run in reverse order. */
    public void serverSendReply(d sri) {
        // The status is set before the loop so each send_reply can read it.
        sri.__setStatus(SUCCESSFUL.value);
        for (int i = serverInterceptors.size() - 1; i >= 0; i--)
            ((ServerRequestInterceptor) serverInterceptors.get(i)).send_reply(sri);
    }

    public void serverSendException(d sri, boolean system, Exception ex) throws y {
        // Status and exception are recorded first so each send_exception can inspect them; system
        // chooses SYSTEM_EXCEPTION over USER_EXCEPTION.
        sri.__setStatus(system ? SYSTEM_EXCEPTION.value : USER_EXCEPTION.value);
        sri.__setReceivedEx(ex, null);
        try {
            for (int i = serverInterceptors.size() - 1; i >= 0; i--)
                ((ServerRequestInterceptor) serverInterceptors.get(i)).send_exception(sri);
        } catch (ForwardRequest fr) {
            throw new y(iorOf(fr.forward), false);
        }
    }

    public void serverSendLocationForward(d sri, IOR ior) throws y {
        // The forward target is stored before send_other runs so interceptors can see it; an
        // interceptor's own ForwardRequest replaces it through a new y.
        sri.__setForwardIOR(ior);
        try {
            for (int i = serverInterceptors.size() - 1; i >= 0; i--)
                ((ServerRequestInterceptor) serverInterceptors.get(i)).send_other(sri);
        } catch (ForwardRequest fr) {
            throw new y(iorOf(fr.forward), false);
        }
    }

    // ------------------------------------------------------------------ client side

    public void clientSendRequest(ClientRequestInfo ri) throws y {
        try {
            // Client interceptors see send_request in registration order and the receive points in
            // reverse, so the first registered one wraps all the others.
            for (int i = 0; i < clientInterceptors.size(); i++)
                ((ClientRequestInterceptor) clientInterceptors.get(i)).send_request(ri);
        } catch (ForwardRequest fr) {
            throw new y(iorOf(fr.forward), false);
        }
    }

    public void clientReceiveReply(ClientRequestInfo ri) {
        // receive_reply declares no ForwardRequest, so unlike the other points nothing is
        // converted here.
        for (int i = clientInterceptors.size() - 1; i >= 0; i--)
            ((ClientRequestInterceptor) clientInterceptors.get(i)).receive_reply(ri);
    }

    public void clientReceiveException(ClientRequestInfo ri) throws y {
        try {
            for (int i = clientInterceptors.size() - 1; i >= 0; i--)
                ((ClientRequestInterceptor) clientInterceptors.get(i)).receive_exception(ri);
        } catch (ForwardRequest fr) {
            throw new y(iorOf(fr.forward), false);
        }
    }

    public void clientReceiveOther(ClientRequestInfo ri) throws y {
        try {
            for (int i = clientInterceptors.size() - 1; i >= 0; i--)
                ((ClientRequestInterceptor) clientInterceptors.get(i)).receive_other(ri);
        } catch (ForwardRequest fr) {
            throw new y(iorOf(fr.forward), false);
        }
    }

    // ------------------------------------------------------------------ ORB initialisation

    /**
     * What ORB initializers may do while the ORB starts.
     */
    class InitInfo extends LocalObject implements ORBInitInfo {
        boolean done;

        private void add(List list, Interceptor interceptor) throws DuplicateName {
            String name = interceptor.name();
            // An interceptor with an empty name skips the duplicate check, so several such may be
            // registered; a named one must be unique only within the list it joins.
            if (name.length() != 0) {
                for (int i = 0; i < list.size(); i++)
                    if (name.equals(((Interceptor) list.get(i)).name()))
                        throw new DuplicateName(name);
            }
            list.add(interceptor);
        }

        public String[] arguments() {
            return args;
        }

        public String orb_id() {
            return "";
        }

        public CodecFactory codec_factory() {
            // Each call builds a new codec factory on the ORB.
            return new c(orb);
        }

        public void register_initial_reference(String id, org.omg.CORBA.Object obj) throws InvalidName {
            try {
                // The ORB's own InvalidName is translated into the PortableInterceptor InvalidName
                // that ORBInitInfo declares.
                orb.register_initial_reference(id, obj);
            } catch (org.omg.CORBA.ORBPackage.InvalidName ex) {
                throw new InvalidName(ex.getMessage());
            }
        }

        public org.omg.CORBA.Object resolve_initial_references(String id) throws InvalidName {
            try {
                return orb.resolve_initial_references(id);
            } catch (org.omg.CORBA.ORBPackage.InvalidName ex) {
                throw new InvalidName(ex.getMessage());
            }
        }

        public void add_client_request_interceptor(ClientRequestInterceptor interceptor) throws DuplicateName {
            add(clientInterceptors, interceptor);
        }

        public void add_server_request_interceptor(ServerRequestInterceptor interceptor) throws DuplicateName {
            add(serverInterceptors, interceptor);
        }

        public void add_ior_interceptor(IORInterceptor interceptor) throws DuplicateName {
            add(iorInterceptors, interceptor);
        }

        public int allocate_slot_id() {
            // Post-increment returns the current count, so ids are dense and start at 0.
            return slotCount++;
        }

        public void register_policy_factory(int type, PolicyFactory factory) {
            orb.__register_policy_factory(type, factory);
        }
    }
}
