/*
 * Checks web service references one at a time and remembers accepted reference names across calls
 * on the same instance. verifyGeneralSettings reports a missing service-ref-name or
 * service-interface. If no error has been recorded, it then checks the name against those seen
 * before. Two further private checks cover the WSDL service QName and whether the service
 * interface extends javax.xml.rpc.Service.
 */
package com.obnefen.eas.modelbuilder.a;

import com.obnefen.eas.api.metamodel.QNameWrapper;
import com.obnefen.eas.api.metamodel.WebServiceReference;

import java.util.ArrayList;
import java.util.List;

/**
 * A message verifier class that checks descriptor problems.
 */
public class ServiceRefVerifier extends ModelBuilderLog {

    protected WebServiceReference ref;

    protected String refName;

    protected String serviceClassName;

    // All known service names. Used for duplicate testing
    protected List knownServiceRefNames;

    /**
     * The list starts empty and only grows, so duplicate detection spans every reference this
     * instance verifies.
     */
    public ServiceRefVerifier() {
        knownServiceRefNames = new ArrayList();
    }

    /**
     * Verify the general settings
     *
     * @param webServiceRef
     */
    public void verifyGeneralSettings(WebServiceReference webServiceRef) {
        ref = webServiceRef;

        // A reference missing both fields gets two errors worded as an unknown reference. When
        // only one field is missing, the message names the field that is present.
        refName = ref.getName();
        serviceClassName = ref.getServiceInterface();

        // Service name
        if (refName == null) {
            if (serviceClassName == null) {
                addError(LogKind.MissingServiceRefName,
                        "Unknown web service reference defines no service-ref-name ",
                        ref);
            } else {
                addError(LogKind.MissingServiceRefName,
                        "Web service reference with service interface: "
                                + "\"" + serviceClassName + "\""
                                + " does not define <service-ref-name>",
                        ref);
            }
        }

        // Service Class
        if (serviceClassName == null) {
            if (refName == null) {
                addError(LogKind.MissingServiceInterface,
                        "Unknown web service reference defines no service-interface ",
                        webServiceRef);
            } else {
                addError(LogKind.MissingServiceInterface,
                        "Web service reference: " + "\"" + refName + "\""
                                + " does not define <service-interface>",
                        webServiceRef);
            }
        }

        // The duplicate check runs only past this gate, so a reference with a missing name never
        // reaches the list.
        if (hasErrors()) {
    		return;
    	}

        // Duplicate service name
        if (knownServiceRefNames.contains(refName)) {
            addError(LogKind.DuplicateServiceRefName,
                    "Duplicate web service reference name: " + refName,
                    webServiceRef);
        } else {
            // A name seen for the first time is recorded, so a later reference with the same name,
            // such as a second svc/A, gets DuplicateServiceRefName.
            knownServiceRefNames.add(refName);
        }

        if (hasErrors()) {
        	return;
        }
    }

    private void verifyServiceQName() {
        String wsdlFile = ref.getWSDLFile();
        QNameWrapper qName = ref.getServiceQName();

        // Warns only when a non-empty WSDL file is given without a QName; a null or empty file
        // name skips the check.
        if (wsdlFile != null && wsdlFile.length() != 0 && qName == null) {
            addWarning(LogKind.ServiceQNameNotSpecified,
                    "Web service reference \"" + refName + "\": You must specify a service qname when you specify a WSDL file.",
                    ref);
        }
    }

    private void verifyServiceInterface() {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();

        Class cls = null;
        try {
            // A load failure prints the stack trace and leaves cls null, which becomes one warning
            // and ends the check.
            cls = Class.forName(serviceClassName, false, cl);
        } catch (ClassNotFoundException e) {
        	e.printStackTrace();
        }

        if (cls == null) {
            addWarning(LogKind.CouldNotLoadServiceInterface,
                    "Web service reference \"" + refName + "\": Could not load service interface.",
                    ref);
            return;
        }

        // Service interface must extend javax.xml.rpc.Service

        if (!getServiceBaseClass().isAssignableFrom(cls)) {
            addError(LogKind.ServiceInterfaceDoesNotExtendService,
                    "Web service reference \"" + refName + "\": Service interface does not extend javax.xml.rpc.Service.",
                    ref);
        }
    }

    static Class serviceBaseClass;
    private static Class getServiceBaseClass() {
    	// Loaded once and cached; a missing JAX-RPC API becomes a NoClassDefFoundError.
    	if (serviceBaseClass == null) {
    		try {
				serviceBaseClass = Class.forName("javax.xml.rpc.Service");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
    	}
    	return serviceBaseClass;
    }
}
