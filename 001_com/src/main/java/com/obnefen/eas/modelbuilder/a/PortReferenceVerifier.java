/*
 * Checks a port component reference. verifyGeneralSettings stores the reference and its service
 * endpoint interface name. verifyServiceEndpointInterface then loads that interface through the
 * thread's context class loader and checks it against the java.rmi rules.
 */
package com.obnefen.eas.modelbuilder.a;

import com.obnefen.eas.api.metamodel.PortComponentReference;

import java.lang.reflect.Method;

/**
 * A message verifier class that checks webservice related descriptor problems.
 */
public class PortReferenceVerifier extends ModelBuilderLog {

    protected PortComponentReference ref;

    protected String seiClassName;

    public PortReferenceVerifier() {
    }

    /**
     * Verify the general settings
     */
    public void verifyGeneralSettings(PortComponentReference portComponentReference) {
        ref = portComponentReference;

        seiClassName = ref.getServiceEndpointInterface();

        verifyServiceEndpointInterface();

    	if (hasErrors()) {
    		return;
    	}
    }

    private void verifyServiceEndpointInterface() {

        // forName with initialize set to false loads the class without running its static
        // initializers. A load failure is swallowed and becomes one warning, after which no
        // further checks run.
        ClassLoader cl = Thread.currentThread().getContextClassLoader();

        Class cls = null;
        try {
            cls = Class.forName(seiClassName, false, cl);
        } catch (ClassNotFoundException e) {}

        if (cls == null) {
            addWarning(LogKind.CouldNotLoadSEI,
                    "Web service reference : Could not load service endpoint interface.",
                    ref);
            return;
        }

        // A SEI that does not extend Remote still has its methods checked below, so it can collect
        // several errors.
        if (!getRemoteClass().isAssignableFrom(cls)) {
            addError(LogKind.SEIDoesNotExtendRemote,
                    "Web service port reference: Service endpoint interface does not extend Remote.",
                    ref);
        }

        Method[] methods = cls.getMethods();
        boolean found = false;
        // found is reset for each method and set only by an exact equals match, so a method
        // declaring only Exception or IOException still fails. For example, methods a() throws
        // RemoteException and b() throws Exception give one error, for b.
        for (int i=0;i<methods.length;i++) {
            // Check interface methods throws RemoteException
        	found = false;
			Class[] exceptions = methods[i].getExceptionTypes();
			for (int j=0;j<exceptions.length;j++) {
				if (getRemoteExceptionClass().equals(exceptions[j])) {
					found = true;
				}
			}
			if (!found) {
                addError(LogKind.SEIMethodDoesNotThrowRemoteException,
                        "Web service port : Service endpoint interface method: " + methods[i].getName() + " does not throw RemoteException.",
                        ref);
			}
        }
    }

    static Class remoteClass;
    /**
     * Both lookups load once, cache in a static field and turn a missing class into a
     * NoClassDefFoundError.
     */
    private static Class getRemoteClass() {
    	if (remoteClass == null)
			try {
				remoteClass = Class.forName("java.rmi.Remote");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
    	return remoteClass;
    }

    static Class remoteExceptionClass;
    private static Class getRemoteExceptionClass() {
    	if (remoteExceptionClass == null)
    		try {
				remoteExceptionClass = Class.forName("java.rmi.RemoteException");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
    	return remoteExceptionClass;
    }
}
