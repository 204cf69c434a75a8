/*
 * Checks one JAX-RPC handler entry at a time. verifyGeneralSettings records the handler's name and
 * class and reports each one that is missing. Only when no error has been recorded does it check
 * that the class implements javax.xml.rpc.handler.Handler, and errors collect in the
 * ModelBuilderLog base.
 */
package com.obnefen.eas.modelbuilder.a;

import com.obnefen.eas.api.metamodel.JAXRPCHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Verifies jaxrpc handler consistency 
 */
public class HandlerVerifier extends ModelBuilderLog {

    protected JAXRPCHandler handler;

    protected String handlerName;

    protected Class implClass;
    
    // All known handler names
    protected List knownHandlerNames;

    public HandlerVerifier() {
        knownHandlerNames = new ArrayList();
    }

    /**
     * Verify the general settings
     *
     * @param handler
     */
    public void verifyGeneralSettings(JAXRPCHandler handler) {
        this.handler = handler;

        // A handler missing both name and class gets two errors, one per field, both worded as an
        // unknown handler. When only one field is missing, the message names the one that is
        // present.
        handlerName = this.handler.getName();
        implClass = this.handler.getHandlerClass();

        // Handler name
        if (handlerName == null) {
            if (implClass == null) {
                addError(LogKind.MissingJAXRPCHandlerName,
                        "Unknown JAXRPC handler defines no handler-name ",
                        handler);
            } else {
                addError(LogKind.MissingJAXRPCHandlerName,
                        "JAXRPC handler with handler class: "
                                + "\"" + implClass.getName() + "\""
                                + " does not define <handler-name>",
                        handler);
            }
        }

        // Handler class
        if (implClass == null) {
            if (handlerName == null) {
                addError(LogKind.MissingJAXRPCHandlerClass,
                        "Unknown JAXRPC handler defines no handler-class ",
                        handler);
            } else {
                addError(LogKind.MissingJAXRPCHandlerClass,
                        "JAXRPC handler: " + "\"" + handlerName + "\""
                                + " does not define <handler-class>",
                        handler);
            }
        }

        // This gate keeps verifyImplClass from running with a null implClass, which would make
        // isAssignableFrom throw a NullPointerException.
        if (hasErrors()) {
    		return;
    	}
        
        verifyImplClass();

        if (hasErrors()) {
    		return;
    	}
    }
    
    /**
     * isAssignableFrom accepts the interface itself, a class implementing it, or a subclass of one
     * that does.
     */
    private void verifyImplClass() {
	    // Handler class must implement javax.xml.rpc.handler.Handler
	
	    if (!getHandlerInterfaceClass().isAssignableFrom(implClass)) {
	        addError(LogKind.JAXRPCHandlerDoesNotExtendHandler,
	                "JAXRPC handler \"" + handlerName + "\": Handler class does not extend javax.xml.rpc.handler.Handler.",
	                handler);
	    }
    }

    static Class handlerInterfaceClass;
    /**
     * Loaded once and cached in the static field. If the JAX-RPC API is absent, the first use
     * raises a NoClassDefFoundError.
     */
    private static Class getHandlerInterfaceClass() {
    	if (handlerInterfaceClass == null) {
    		try {
    			handlerInterfaceClass = Class.forName("javax.xml.rpc.handler.Handler");
		    		} catch (ClassNotFoundException e) {
		    			throw new NoClassDefFoundError(e.getMessage());
    		}
    	}
    	return handlerInterfaceClass;
    }
}
