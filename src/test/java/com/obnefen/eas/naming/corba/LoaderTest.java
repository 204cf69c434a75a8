/*
 * Starts a server ORB with the naming Loader registered as an ORB initializer, and binds a new
 * context as "obnefen" in its NameService with an "apps" context beneath it. A second ORB without
 * the initializer then reaches that context. It reaches the NameService with a corbaloc URL and
 * resolves "apps" in it, and also resolves "apps" directly with a corbaname URL. Both URLs use the
 * port set in obnefen.server.port.
 */
package com.obnefen.eas.naming.corba;

import java.util.Properties;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import org.omg.CORBA.ORB;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;
import org.omg.CosNaming.NamingContextHelper;
import org.omg.PortableServer.POAHelper;

/**
 * The naming initializer gives the server ORB a NameService whose "obnefen" context clients
 * reach with corbaloc and corbaname URLs of the server's port.
 */
public class LoaderTest {
    static {
        // Set in a static block so the properties are in place before the test creates any ORB.
        System.setProperty("obnefen.local.host", "127.0.0.1");
        System.setProperty("obnefen.domain.dir", System.getProperty("java.io.tmpdir"));
        System.setProperty("org.omg.CORBA.ORBClass", "dk.allavan.corba.core.ORB");
        System.setProperty("org.omg.CORBA.ORBSingletonClass", "dk.allavan.corba.core.SingletonORB");
        System.setProperty("javax.rmi.CORBA.UtilClass", "com.obnefen.rmi.impl.UtilImpl");
        System.setProperty("javax.rmi.CORBA.PortableRemoteObjectClass", "com.obnefen.rmi.impl.PortableRemoteObjectImpl");
        System.setProperty("javax.rmi.CORBA.StubClass", "com.obnefen.rmi.impl.StubImpl");
    }

    @Test(timeout = 60000)
    public void testNameServiceThroughCorbaloc() throws Exception {
        int port = dk.allavan.corba.core.ORBTest.freePort();
        // The URLs below use this port, so the server ORB must be listening on it.
        System.setProperty("obnefen.server.port", String.valueOf(port));

        Properties p = new Properties();
        p.put("org.omg.CORBA.ORBClass", "dk.allavan.corba.core.ORB");
        p.put("org.omg.CORBA.ORBSingletonClass", "dk.allavan.corba.core.SingletonORB");
        // A property whose name is ORBInitializerClass followed by a class name registers that
        // class as an ORB initializer, and its value is not used.
        p.put("org.omg.PortableInterceptor.ORBInitializerClass.com.obnefen.eas.naming.corba.Loader", "1");
        ORB server = ORB.init(new String[0], p);
        // The root POA's manager is activated so the server can answer requests.
        POAHelper.narrow(server.resolve_initial_references("RootPOA")).the_POAManager().activate();
        NamingContextExt ns = NamingContextExtHelper.narrow(server.resolve_initial_references("NameService"));
        NamingContext root = ns.new_context();
        ns.bind(ns.to_name("obnefen"), root);
        NamingContext apps = root.bind_new_context(ns.to_name("apps"));

        // The client ORB gets the same properties minus the initializer.
        p.remove("org.omg.PortableInterceptor.ORBInitializerClass.com.obnefen.eas.naming.corba.Loader");
        ORB client = ORB.init(new String[0], p);
        NamingContext found = NamingContextHelper.narrow(
            client.string_to_object("corbaloc:iiop:1.2@127.0.0.1:" + port + "/NameService"));
        // apps is bound under obnefen, not in the root of ns, so resolving it here shows that the
        // NameService reached by corbaloc is the obnefen context.
        assertTrue(found.resolve(ns.to_name("apps"))._is_equivalent(apps));
        // corbaname resolves the name after # in that same context.
        org.omg.CORBA.Object byName = client.string_to_object("corbaname:iiop:1.2@127.0.0.1:" + port + "#apps");
        assertTrue(byName._is_equivalent(apps));
    }
}
