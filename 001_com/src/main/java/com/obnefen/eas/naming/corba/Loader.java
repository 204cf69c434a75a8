package com.obnefen.eas.naming.corba;

import org.apache.log4j.Category;
import org.omg.CORBA.LocalObject;
import org.omg.PortableInterceptor.ORBInitInfo;
import org.omg.PortableInterceptor.ORBInitializer;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

/**
 * ORB initializer of the server's CORBA naming: the ORB gets a NameService (a transient naming
 * context, unless one is configured) and a RootLocator, which answers corbaloc requests for
 * the keys "NameService" and "INIT" with the server's naming root bound there as "obnefen".
 */
public class Loader extends LocalObject implements ORBInitializer {
    private static final Category log = Category.getInstance(Loader.class.getName());

    /**
     * Nothing to do before the ORB's initial references exist.
     */
    public void pre_init(ORBInitInfo info) {
    }

    public void post_init(ORBInitInfo info) {
        try {
            POA root = POAHelper.narrow(info.resolve_initial_references("RootPOA"));
            org.omg.CORBA.Object naming = null;
            try {
                naming = info.resolve_initial_references("NameService");
            } catch (org.omg.PortableInterceptor.ORBInitInfoPackage.InvalidName ex) {
                // none configured: host one
            }
            if (naming == null) {
                naming = root.servant_to_reference(new NamingContextImpl(root));
                info.register_initial_reference("NameService", naming);
            }
            org.omg.CORBA.Object init = root.servant_to_reference(new InitialNameServiceServant(naming));
            info.register_initial_reference("RootLocator", new ServiceLocator(init, naming));
        } catch (Exception ex) {
            log.error("cannot set up the ORB's naming service", ex);
        }
    }
}
