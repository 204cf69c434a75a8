/*
 * Drives the ORB named by the system properties through four tests. Each networked test picks a
 * port with freePort and sets obnefen.server.port before it creates a server ORB, then publishes
 * Echo and calls it from a separate ORB with call. That helper uses the portable stub API, writing
 * a string and then the double 2.5. testValuesTypeCodesAndAnys works on one ORB in memory,
 * marshalling a union that holds a recursive struct, and then one list written twice. The last two
 * tests count ServantLocator calls on a NON_RETAIN POA and carry an IOR component through
 * registered client and server interceptors.
 */
package dk.allavan.corba.core;

import java.util.ArrayList;
import java.util.Properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.NO_PERMISSION;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.UnionMember;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.Policy;
import org.omg.IOP.ServiceContext;
import org.omg.IOP.TaggedComponent;
import org.omg.PortableInterceptor.ClientRequestInfo;
import org.omg.PortableInterceptor.ClientRequestInterceptor;
import org.omg.PortableInterceptor.IORInfo;
import org.omg.PortableInterceptor.IORInterceptor;
import org.omg.PortableInterceptor.ORBInitInfo;
import org.omg.PortableInterceptor.ORBInitializer;
import org.omg.PortableInterceptor.ServerRequestInfo;
import org.omg.PortableInterceptor.ServerRequestInterceptor;
import org.omg.PortableServer.IdAssignmentPolicyValue;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.RequestProcessingPolicyValue;
import org.omg.PortableServer.Servant;
import org.omg.PortableServer.ServantLocator;
import org.omg.PortableServer.ServantRetentionPolicyValue;
import org.omg.PortableServer.ServantLocatorPackage.CookieHolder;

/**
 * The ORB serves a CORBA object over IIOP on loopback and marshals values, TypeCodes and anys.
 */
public class ORBTest {
    static {
        // Set in a static initializer so the ORB and javax.rmi delegate classes are fixed before
        // any test creates an ORB; RMITest sets the same values.
        System.setProperty("obnefen.local.host", "127.0.0.1");
        System.setProperty("obnefen.domain.dir", System.getProperty("java.io.tmpdir"));
        System.setProperty("org.omg.CORBA.ORBClass", "dk.allavan.corba.core.ORB");
        System.setProperty("org.omg.CORBA.ORBSingletonClass", "dk.allavan.corba.core.SingletonORB");
        System.setProperty("javax.rmi.CORBA.UtilClass", "com.obnefen.rmi.impl.UtilImpl");
        System.setProperty("javax.rmi.CORBA.PortableRemoteObjectClass", "com.obnefen.rmi.impl.PortableRemoteObjectImpl");
        System.setProperty("javax.rmi.CORBA.StubClass", "com.obnefen.rmi.impl.StubImpl");
    }

    /**
     * A dynamic skeleton that dispatches on the operation name: echo replies s + "/" + d, so
     * "hello" and 2.5 give "hello/2.5". deny raises NO_PERMISSION with minor code 7, and any other
     * name raises BAD_OPERATION.
     */
    static class Echo extends Servant implements InvokeHandler {
        public String[] _all_interfaces(POA poa, byte[] oid) {
            // A single repository id, which testServantLocatorPOA also passes to
            // create_reference_with_id.
            return new String[] { "IDL:test/Echo:1.0" };
        }

        public OutputStream _invoke(String op, InputStream in, ResponseHandler rh) {
            if (op.equals("echo")) {
                // The arguments are read in the order call writes them: the string first, then the
                // double.
                String s = in.read_string();
                double d = in.read_double();
                // createReply opens the reply stream, and the result is written into it before it
                // is returned.
                OutputStream out = rh.createReply();
                out.write_string(s + "/" + d);
                return out;
            }
            if (op.equals("deny"))
                throw new NO_PERMISSION("denied", 7, CompletionStatus.COMPLETED_NO);
            throw new BAD_OPERATION(op);
        }
    }

    /**
     * ORB.init with arguments creates a new ORB on each call, so the server and client in a test
     * are separate instances.
     */
    static org.omg.CORBA.ORB newORB() {
        Properties p = new Properties();
        p.put("org.omg.CORBA.ORBClass", "dk.allavan.corba.core.ORB");
        p.put("org.omg.CORBA.ORBSingletonClass", "dk.allavan.corba.core.SingletonORB");
        return org.omg.CORBA.ORB.init(new String[0], p);
    }

    /**
     * Follows the portable stub pattern: _request expects a reply, the string and 2.5 are written,
     * and _invoke sends them. RemarshalException restarts the loop with a fresh request. finally
     * calls _releaseReply, with a null in when _invoke threw. System exceptions from the server,
     * such as NO_PERMISSION, leave _invoke and propagate to the caller.
     */
    static String call(org.omg.CORBA.Object obj, String op, String arg) throws Exception {
        ObjectImpl o = (ObjectImpl) obj;
        while (true) {
            InputStream in = null;
            try {
                OutputStream out = o._request(op, true);
                out.write_string(arg);
                out.write_double(2.5);
                in = o._invoke(out);
                return in.read_string();
            } catch (RemarshalException ex) {
                continue;
            } finally {
                o._releaseReply(in);
            }
        }
    }

    /** A free port below 32768, which corbaloc URLs can name. */
    public static int freePort() throws java.io.IOException {
        java.util.Random random = new java.util.Random();
        while (true) {
            // Draws a port from 20000 to 31999, since nextInt(12000) yields 0 to 11999.
            int port = 20000 + random.nextInt(12000);
            try {
                new java.net.ServerSocket(port, 1, java.net.InetAddress.getByName("127.0.0.1")).close();
                return port;
            } catch (java.io.IOException busy) {
            }
        }
    }

    @Test(timeout = 60000)
    public void testRemoteCallOverIIOP() throws Exception {
        System.setProperty("obnefen.server.port", String.valueOf(freePort()));
        org.omg.CORBA.ORB server = newORB();
        POA root = POAHelper.narrow(server.resolve_initial_references("RootPOA"));
        // The POA manager starts in the holding state, so it is activated before the reference is
        // published.
        root.the_POAManager().activate();
        // servant_to_reference activates Echo implicitly on the root POA and returns its
        // reference.
        String ior = server.object_to_string(root.servant_to_reference(new Echo()));

        org.omg.CORBA.ORB client = newORB();
        org.omg.CORBA.Object ref = client.string_to_object(ior);
        assertEquals("hello/2.5", call(ref, "echo", "hello"));
        // A second call through the same reference.
        assertEquals("again/2.5", call(ref, "echo", "again"));
        try {
            call(ref, "deny", "x");
            fail("system exception expected");
        } catch (NO_PERMISSION ex) {
            // The minor code and completion status set in Echo reach the client unchanged.
            assertEquals(7, ex.minor);
            assertEquals(CompletionStatus.COMPLETED_NO, ex.completed);
        }
    }

    @Test(timeout = 60000)
    public void testValuesTypeCodesAndAnys() throws Exception {
        org.omg.CORBA.ORB orb = newORB();
        // Node holds a long v and a sequence kids, whose element type is create_recursive_tc for
        // Node's own repository id, so the struct contains itself.
        TypeCode node = orb.create_struct_tc("IDL:test/Node:1.0", "Node", new StructMember[] {
            new StructMember("v", orb.get_primitive_tc(TCKind.tk_long), null),
            new StructMember("kids", orb.create_sequence_tc(0, orb.create_recursive_tc("IDL:test/Node:1.0")), null) });
        Any label = orb.create_any();
        label.insert_long(2);
        // A union on a long discriminator with a single branch n, labelled 2, holding a Node.
        TypeCode u = orb.create_union_tc("IDL:test/U:1.0", "U", orb.get_primitive_tc(TCKind.tk_long),
            new UnionMember[] { new UnionMember("n", label, node, null) });
        OutputStream value = orb.create_output_stream();
        // Encodes discriminator 2, then Node with v 7 and one kid, then that kid with v 8 and zero
        // kids.
        value.write_long(2);
        value.write_long(7);
        value.write_ulong(1);
        value.write_long(8);
        value.write_ulong(0);
        Any any = orb.create_any();
        // Decodes those five values into the any according to u.
        any.read_value(value.create_input_stream(), u);

        ArrayList list = new ArrayList();
        list.add("x");
        // The CORBA_2_3 stream types provide write_value and read_value.
        org.omg.CORBA_2_3.portable.OutputStream out = (org.omg.CORBA_2_3.portable.OutputStream) orb.create_output_stream();
        out.write_any(any);
        // The same list is written twice, so the second write must refer back to the first.
        out.write_value(list);
        out.write_value(list);
        org.omg.CORBA_2_3.portable.InputStream in = (org.omg.CORBA_2_3.portable.InputStream) out.create_input_stream();
        Any back = in.read_any();
        // After the round trip, both the TypeCode and the value of the any compare equal.
        assertTrue(back.type().equal(u));
        assertTrue(back.equal(any));
        Object first = in.read_value();
        assertEquals(list, first);
        // The second read_value returns the very object from the first, so the shared reference
        // survives.
        assertSame(first, in.read_value());
    }

    /** Counts the servants it makes and gives back. */
    static class Locator extends LocalObject implements ServantLocator {
        /**
         * made counts preinvoke calls and released counts postinvoke calls.
         */
        int made, released;

        public Servant preinvoke(byte[] oid, POA poa, String op, CookieHolder cookie) {
            made++;
            // Makes a new Echo on every request without setting the cookie.
            return new Echo();
        }

        public void postinvoke(byte[] oid, POA poa, String op, java.lang.Object cookie, Servant servant) {
            released++;
        }
    }

    @Test(timeout = 60000)
    public void testServantLocatorPOA() throws Exception {
        System.setProperty("obnefen.server.port", String.valueOf(freePort()));
        org.omg.CORBA.ORB server = newORB();
        POA root = POAHelper.narrow(server.resolve_initial_references("RootPOA"));
        // NON_RETAIN with USE_SERVANT_MANAGER makes the POA ask the locator for a servant on each
        // request, and USER_ID allows the caller-chosen id given to create_reference_with_id.
        Policy[] policies = {
            root.create_servant_retention_policy(ServantRetentionPolicyValue.NON_RETAIN),
            root.create_request_processing_policy(RequestProcessingPolicyValue.USE_SERVANT_MANAGER),
            root.create_id_assignment_policy(IdAssignmentPolicyValue.USER_ID) };
        // The child POA shares the root's manager, so the single activate call below opens both
        // POAs.
        POA beans = root.create_POA("beans", root.the_POAManager(), policies);
        Locator locator = new Locator();
        beans.set_servant_manager(locator);
        root.the_POAManager().activate();
        // Creates a reference without activating any servant; a servant is supplied only when a
        // request arrives.
        org.omg.CORBA.Object ref = beans.create_reference_with_id("bean1".getBytes(), "IDL:test/Echo:1.0");

        // The reference is stringified and resolved in a new ORB, so each request crosses IIOP.
        org.omg.CORBA.Object remote = newORB().string_to_object(server.object_to_string(ref));
        assertEquals("a/2.5", call(remote, "echo", "a"));
        assertEquals("b/2.5", call(remote, "echo", "b"));
        // Two requests give two preinvoke calls and two postinvoke calls, which shows no servant
        // was retained.
        assertEquals(2, locator.made);
        assertEquals(2, locator.released);
    }

    /** Registers the interceptors below; named by the ORB initializer property. */
    public static class Init extends LocalObject implements ORBInitializer {
        /**
         * pre_init registers nothing; post_init registers all three interceptors.
         */
        public void pre_init(ORBInitInfo info) {
        }

        public void post_init(ORBInitInfo info) {
            // The add_* calls throw checked exceptions, such as DuplicateName, which are wrapped
            // in RuntimeException.
            try {
                info.add_ior_interceptor(new Tagger());
                info.add_client_request_interceptor(new Sender());
                info.add_server_request_interceptor(new Receiver());
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }
    }

    /**
     * One number serves both as the tag of the IOR component and as the id of the service context.
     */
    static final int TAG = 0x4f4e0001;
    /**
     * Written by Receiver while the server handles the request, and read by the test once call
     * returns.
     */
    static String received;

    static class Tagger extends LocalObject implements IORInterceptor {
        public String name() { return "tagger"; }
        public void destroy() { }
        public void establish_components(IORInfo info) {
            // Adds the bytes of "token" as a component to each IOR the ORB creates.
            info.add_ior_component(new TaggedComponent(TAG, "token".getBytes()));
        }
    }

    /** Sends the tagged component of the target back as a service context. */
    static class Sender extends LocalObject implements ClientRequestInterceptor {
        public String name() { return "sender"; }
        public void destroy() { }
        public void send_request(ClientRequestInfo ri) {
            // get_effective_component reads the component from the target's IOR; false asks not to
            // replace any existing context with the same id.
            ri.add_request_service_context(new ServiceContext(TAG, ri.get_effective_component(TAG).component_data), false);
        }
        public void send_poll(ClientRequestInfo ri) { }
        public void receive_reply(ClientRequestInfo ri) { }
        public void receive_exception(ClientRequestInfo ri) { }
        public void receive_other(ClientRequestInfo ri) { }
    }

    static class Receiver extends LocalObject implements ServerRequestInterceptor {
        public String name() { return "receiver"; }
        public void destroy() { }
        public void receive_request_service_contexts(ServerRequestInfo ri) {
            // Rebuilds the string from the context bytes with the platform charset, the same
            // charset getBytes used in Tagger.
            received = new String(ri.get_request_service_context(TAG).context_data);
        }
        public void receive_request(ServerRequestInfo ri) { }
        public void send_reply(ServerRequestInfo ri) { }
        public void send_exception(ServerRequestInfo ri) { }
        public void send_other(ServerRequestInfo ri) { }
    }

    @Test(timeout = 60000)
    public void testPortableInterceptors() throws Exception {
        System.setProperty("obnefen.server.port", String.valueOf(freePort()));
        Properties p = new Properties();
        p.put("org.omg.CORBA.ORBClass", "dk.allavan.corba.core.ORB");
        p.put("org.omg.CORBA.ORBSingletonClass", "dk.allavan.corba.core.SingletonORB");
        // An ORBInitializerClass.<class name> property, whose value is ignored, registers Init
        // with any ORB created from p.
        p.put("org.omg.PortableInterceptor.ORBInitializerClass." + Init.class.getName(), "");
        // The server ORB has the initializer, so Tagger marks its IORs and Receiver sees incoming
        // requests.
        org.omg.CORBA.ORB server = org.omg.CORBA.ORB.init(new String[0], p);
        POA root = POAHelper.narrow(server.resolve_initial_references("RootPOA"));
        root.the_POAManager().activate();
        String ior = server.object_to_string(root.servant_to_reference(new Echo()));

        // Clears the result of any earlier run before the call.
        received = null;
        // The client ORB is built from the same properties, so Sender runs on the client side.
        assertEquals("x/2.5", call(org.omg.CORBA.ORB.init(new String[0], p).string_to_object(ior), "echo", "x"));
        // "token" travelled from the IOR through the client's service context to the server.
        assertEquals("token", received);
    }
}
