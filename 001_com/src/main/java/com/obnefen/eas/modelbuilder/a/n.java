/*
 * Checks EJB and related descriptor settings and records each problem through the inherited
 * addError and addWarning calls, which attach a log kind, a message and the offending model
 * element. Each public method is an independent check that a caller invokes per component, web
 * application, client, endpoint or service; none returns a result, so findings exist only in the
 * log. Several methods store their argument in a field before reading it, so those fields hold
 * whatever the most recent call passed in. Problems in descriptor data are errors, while lookups
 * found in bean code that the descriptor cannot satisfy are only warnings.
 */
package com.obnefen.eas.modelbuilder.a;

import com.obnefen.eas.api.metamodel.ApplicationClient;
import com.obnefen.eas.api.metamodel.EjbComponent;
import com.obnefen.eas.api.metamodel.EjbMessageDrivenComponent;
import com.obnefen.eas.api.metamodel.EjbReference;
import com.obnefen.eas.api.metamodel.EnvironmentEntry;
import com.obnefen.eas.api.metamodel.ModelElement;
import com.obnefen.eas.api.metamodel.ResourceReference;
import com.obnefen.eas.api.metamodel.TypePredicate;
import com.obnefen.eas.api.metamodel.WebApplication;
import com.obnefen.eas.api.metamodel.WebService;
import com.obnefen.eas.api.metamodel.WebServiceReference;
import com.obnefen.eas.api.metamodel.WebserviceEndpoint;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Verifies that an EJB descriptor does not contain errors.
 */
public class n extends ModelBuilderLog {
    /**
     * Set by verifyEjbRef(WebApplication) and read only within that call; it is overwritten on
     * each call.
     */
    WebApplication webApp;
    /**
     * Set by verifyEjbRef(ApplicationClient) and likewise overwritten on each call.
     */
    ApplicationClient appClient;
    /**
     * Written, together with ejbName, at the start of verifyJndiSettings so that both describe the
     * bean last checked.
     */
    EjbComponent bean;
    String ejbName;

    /**
     * Verifies jndi settings on the bean, given that the jndi name of an EJB is required except when
     * the EJB is a message-bean.
     * @param bean
     *            EJB component to be checked.
     */
    public void verifyJndiSettings(EjbComponent bean) {
        this.bean = bean;
        ejbName = bean.getName();

        String homeJndiName = bean.getHomeJndiName();

        // Message beans needs message destination instead of jndi name
        if (bean.isMessageDrivenComponent()) {
            // The cast is only reached when isMessageDrivenComponent reported true, so for these
            // beans the destination takes the place of the jndi name.
            if (((EjbMessageDrivenComponent) bean).getMessageDestination() == null) {
                addError(LogKind.BeanMissingJNDI, "Bean \"" + ejbName + "\": no message destination set.", bean);
            }
        } else {
            // Null and the empty string both count as missing, but a name of only spaces is not
            // trimmed here and therefore counts as set.
            if (homeJndiName == null || homeJndiName.length() == 0) {
                addError(LogKind.BeanMissingJNDI, "Bean \"" + ejbName + "\": jndi-name not set.", bean);
            }
        }
    }

    /**
     * Verifies an EJB component by checking for name overlap.
     * @param component
     *            EJB component to be checked.
     */
    public void verifyNameOverlap(EjbComponent component) {
        // Names are pooled across environment entries, resource references and ejb references, so
        // an env entry and a resource reference sharing one name also count as an overlap.
        ArrayList seenNames = new ArrayList();
        ArrayList elements = new ArrayList();

        EnvironmentEntry[] environmentEntries = component.getEnvironmentEntries();

        for (int i = 0; i < environmentEntries.length; i++) {
            elements.add(environmentEntries[i]);
        }

        ResourceReference[] resourceReferences = component.getResourceReferences();

        for (int i = 0; i < resourceReferences.length; i++) {
            elements.add(resourceReferences[i]);
        }

        EjbReference[] ejbReferences = component.getEjbReferences();

        for (int i = 0; i < ejbReferences.length; i++) {
            elements.add(ejbReferences[i]);
        }

        // List contains uses equals, so the comparison is case-sensitive and each lookup scans
        // every name seen so far.
        Iterator iterator = elements.iterator();

        while (iterator.hasNext()) {
            ModelElement element = (ModelElement) iterator.next();
            String name = element.getName();

            // Children without a name are skipped and never collide with each other.
            if (name != null) {
                // One error is logged per repeat: three children named "x" give two errors,
                // because continue keeps the name from being added again and later repeats still
                // match the first.
                if (seenNames.contains(name)) {
                    addError(LogKind.NameOverlap, "Component \"" + component + ": More than one child with name \"" + name
                            + "\"", component);
                    continue;
                }

                seenNames.add(name);
            }
        }
    }

    /**
     * Verifies an ejb-ref. Checks wether an ejb-ref's jndi name is set.
     * @param webApp
     *            Web application to be checked.
     */
    public void verifyEjbRef(WebApplication webApp) {
        this.webApp = webApp;

        // Only references reachable through selectModelElements are checked, and the cast relies
        // on the returned array having the runtime type EjbReference[].
        EjbReference[] references =
                (EjbReference[]) this.webApp.selectModelElements(new TypePredicate(EjbReference.class),
                        new EjbReference[0]);

        for (int i = 0; i < references.length; i++) {
            // A jndi name of only spaces counts as set here, so only null or exactly empty names
            // fall through to the link check.
            if (references[i].getJndiName() == null || "".equals(references[i].getJndiName())) {
                // Without a jndi name the reference needs an ejb-link
                String ejbLinkName = references[i].getEjbLinkName();

                // Web applications only need a non-blank ejb-link name; unlike the client and bean
                // variants, the link is not required to resolve to a bean.
                if (ejbLinkName == null || ejbLinkName.trim().length() == 0) {
                    String name = this.webApp.getName();

                    // The fallback keeps the message readable when the application has no name.
                    if (name == null || name.length() == 0) {
                        name = "unknown name";
                    }

                    // The error is attached to the web application as a whole, not to the
                    // reference that failed.
                    addError(LogKind.UnresolvedEjbRef, "Web application \"" + name + "\": Cannot resolve ejb-ref \""
                            + references[i] + "\".", this.webApp);
                }
            }
        }
    }

    /**
     * Verifies an ejb-ref. Checks wether an ejb-ref's jndi name is set.
     * @param appClient
     *            Application client to be checked.
     */
    public void verifyEjbRef(ApplicationClient appClient) {
        this.appClient = appClient;

        EjbReference[] references =
                (EjbReference[]) this.appClient.selectModelElements(new TypePredicate(EjbReference.class),
                        new EjbReference[0]);

        for (int i = 0; i < references.length; i++) {
            if (references[i].getJndiName() == null || "".equals(references[i].getJndiName())) {
                // Without a jndi name the reference needs a resolved ejb-link
                EjbComponent ejbLinkValue = references[i].getEjbLinkValue();

                // Here a link name that does not resolve to a bean counts as missing, so a typo in
                // ejb-link is reported.
                if (ejbLinkValue == null) {
                    String name = this.appClient.getName();

                    if (name == null || name.length() == 0) {
                        name = "unknown name";
                    }

                    addError(LogKind.UnresolvedEjbRef, "Application client \"" + name + "\": Cannot resolve ejb-ref \""
                            + references[i] + "\".", this.appClient);
                }
            }
        }
    }

    /**
     * Verifies an ejb-ref. Checks wether an ejb-ref's jndi name is set.
     * @param component
     *            EJB component to be checked.
     */
    public void verifyEjbRef(EjbComponent component) {

        EjbReference[] references =
                (EjbReference[]) component.selectModelElements(new TypePredicate(EjbReference.class),
                        new EjbReference[0]);

        for (int i = 0; i < references.length; i++) {
            // The resolved link is fetched before the jndi test because the local-interface check
            // below needs it even when a jndi name is present.
            EjbComponent ejbLinkValue = references[i].getEjbLinkValue();

            if (references[i].getJndiName() == null || "".equals(references[i].getJndiName())) {
                // Without a jndi name the reference needs a resolved ejb-link
                if (ejbLinkValue == null) {
                    String name = component.getName();

                    if (name == null || name.length() == 0) {
                        name = "unknown name";
                    }

                    addError(LogKind.UnresolvedEjbRef, "Bean \"" + name + "\": Cannot resolve ejb-ref \"" + references[i]
                            + "\".", component);
                }
            }

            // This check runs whether or not a jndi name is set; it only needs a resolved link and
            // a reference marked local.
            if (ejbLinkValue != null && references[i].isLocal()) {
                if (ejbLinkValue.getLocalInterfaceClass() == null) {
                    // The error is attached to the referenced bean, since that bean must supply
                    // the local interface, while the message names the referencing component.
                    addError(LogKind.LocalLinkNotLocal, "Bean \"" + ejbLinkValue.getName()
                            + "\" is being referenced locally by \"" + component.getName()
                            + "\". Must define local interface.", ejbLinkValue);
                }
            }
        }
    }

    /**
     * Verifies environment entries. Checks whether each java:comp/env/ reference used in the code resolves to an entry
     * described in the descriptor.
     * @param component
     *            EJB component to be checked.
     */
    public void verifyEnvEntries(EjbComponent component) {
        // A null component or one without an implementation class returns without logging
        // anything, since there is no code to scan.
        if (component == null) {
            return;
        }

        Class implementationClass = component.getImplementationClass();

        if (implementationClass == null) {
            return;
        }

        // Store the entries as strings.
        ArrayList envEntryNames = new ArrayList();
        // Names are stored with the descriptor's own prefixes, so matching below compares the full
        // suffix, such as "ejb/Foo", against the exact descriptor name.
        ArrayList resourceRefNames = new ArrayList();
        ArrayList ejbRefNames = new ArrayList();
        ArrayList serviceRefNames = new ArrayList();

        EnvironmentEntry[] environmentEntries = component.getEnvironmentEntries();

        for (int i = 0; i < environmentEntries.length; i++) {
            envEntryNames.add(environmentEntries[i].getName());
        }

        ResourceReference[] resourceReferences = component.getResourceReferences();

        for (int i = 0; i < resourceReferences.length; i++) {
            resourceRefNames.add(resourceReferences[i].getName());
        }

        EjbReference[] ejbReferences = component.getEjbReferences();

        for (int i = 0; i < ejbReferences.length; i++) {
            ejbRefNames.add(ejbReferences[i].getName());
        }

        WebServiceReference[] webServiceReferences = component.getWebServiceReferences();

        for (int i = 0; i < webServiceReferences.length; i++) {
            serviceRefNames.add(webServiceReferences[i].getName());
        }

        // Now we've read everything from the descriptor
        // Next step is to get all strings in the code that contain java:comp/env/
        // and see that those resolve to the references above
        String[] constantStrings = l.getConstantStrings(implementationClass);
        Set allEnvRefs = new HashSet();

        for (int i = 0; i < constantStrings.length; i++) {
            // The prefix may appear anywhere in the constant, and only its first occurrence is
            // used.
            int indexOf = constantStrings[i].indexOf("java:comp/env/");

            if (indexOf > -1) {
                // The prefix is 14 characters, so for " java:comp/env/jdbc/Db " indexOf gives 1
                // and the substring from 15, trimmed, is "jdbc/Db".
                String refString = constantStrings[i].substring(indexOf + "java:comp/env/".length()).trim();

                if (refString.length() > "java:comp/env/".length()) {
                    // It could be an ejb ref
                    if (refString.startsWith("ejb/")) {
                        // A suffix starting with "ejb/" is matched only against ejb reference
                        // names, so an env entry with that name does not satisfy it.
                        if (!ejbRefNames.contains(refString)) {
                            addWarning(LogKind.UnresolvedEjbRef, "Bean \"" + component.getName()
                                    + "\": Unresolved reference from code: \"" + refString + "\".", component);
                        }
                    } else if (refString.startsWith("service/")) {
                        // Likewise, "service/" suffixes must match a web service reference name.
                        if (!serviceRefNames.contains(refString)) {
                            addWarning(LogKind.UnresolvedWebServiceRef, "Bean \"" + component.getName()
                                    + "\": Unresolved reference from code: \"" + refString + "\".", component);
                        }
                    } else {
                        // Any other suffix is satisfied by either an environment entry or a
                        // resource reference with that exact name.
                        boolean found = false;

                        if (envEntryNames.contains(refString)) {
                            found = true;
                        }

                        if (resourceRefNames.contains(refString)) {
                            found = true;
                        }

                        if (!found) {
                            addWarning(LogKind.UnresolvedEnvEntry, "Bean \"" + component.getName()
                                    + "\": Unresolved reference from code: \"" + constantStrings[i] + "\".", component);
                        }
                    }
                }
            }
        }
    }

    /**
     * Verifies a webservice-endpoint. Checks for missing endpoint-address-uri and invalid auth ot transport guarantee
     * values.
     * @param component
     *            EJB component to be checked.
     */
    public void verifyWebServiceEndpoint(EjbComponent component) {
        String componentName = component.getName();
        // Components without an endpoint are not web service implementations, so nothing is
        // checked.
        WebserviceEndpoint webserviceEndpoint = component.getWebserviceEndpoint();

        if (webserviceEndpoint == null) {
            return;
        }

        String portComponentName = webserviceEndpoint.getPortComponentName();

        // check for valid values

        String authMethod = webserviceEndpoint.getAuthMethod();
        String transportGuarantee = webserviceEndpoint.getTransportGuarantee();
        String endpointAddressURI = webserviceEndpoint.getEndpointAddressURI();

        if (endpointAddressURI != null) {
            // Any slash at any position passes the format check: "ctx/svc" and "/svc" pass, while
            // "svc" is reported; the empty case is tested first, so an empty URI gives only the
            // emptiness error.
            int indexOf = endpointAddressURI.indexOf("/");

            if (endpointAddressURI.length() == 0) {
                addError(LogKind.EndpointAddressURIEmpty,
                        "Web service endpoint \"" + portComponentName + "\": endpoint-address-uri cannot be empty",
                        webserviceEndpoint);
            } else if (indexOf == -1) {
                addError(
                        LogKind.EndpointAddressURIFormat,
                        "Web service endpoint \"" + portComponentName
                                + "\": endpoint-address-uri format must be context-root/url-pattern", webserviceEndpoint);
            }
        }

        // A missing auth-method is accepted; the comparisons ignore case, so "basic" is as valid
        // as "BASIC".
        if (authMethod != null) {
            if (authMethod.equalsIgnoreCase("BASIC")) {
                // valid
            } else if (!authMethod.equalsIgnoreCase("CLIENT_CERT")) {
                addError(LogKind.AuthMethodValues, "Web service endpoint \"" + portComponentName
                        + "\": auth-method must be one of BASIC or CLIENT_CERT", webserviceEndpoint);
            }
        }

        // A missing transport-guarantee is accepted, and any of the three values is valid in any
        // letter case.
        if (transportGuarantee != null) {
            if (transportGuarantee.equalsIgnoreCase("NONE")) {
                // valid
            } else if (transportGuarantee.equalsIgnoreCase("INTEGRAL")) {
                // valid
            } else if (transportGuarantee.equalsIgnoreCase("CONFIDENTIAL")) {
                // valid
            } else {
                addError(LogKind.TransportGuarenteeMethodValues, "Web service endpoint \"" + portComponentName
                        + "\": transport-guarantee must be one of NONE, INTEGRAL or CONFIDENTIAL", webserviceEndpoint);

            }
        }
    }

    /**
     * Verifies a webservice-ref. Only reads the wsdl-file; no checks are performed.
     * @param reference
     *            Webserivce reference to be checked.
     */
    public void verifyWebServiceReference(WebServiceReference reference) {
        reference.getWSDLFile();
    }

    /**
     * Verifies a web service. Checks the wsdl-publish-location value.
     * @param service
     *            Webservice to be checked.
     */
    public void verifyWebService(WebService service) {
        // check for publish location
        String wsdlPublishLocation = service.getWsdlPublishLocation();
        String name = service.getName();

        // A null publish location is not reported; only a present but empty one or a malformed one
        // is.
        if (wsdlPublishLocation != null) {
            if (wsdlPublishLocation.length() == 0) {
                addError(LogKind.WSDLPublishEmpty, "Web service \"" + name
                        + "\": wsdl-publish-location cannot be empty", service);
            } else {
                // The prefix test covers both http and https URLs.
                if (wsdlPublishLocation.startsWith("http")) {
                    boolean error = false;

                    if (wsdlPublishLocation.length() < 6) {
                        error = true;
                    } else {
                        String substring = wsdlPublishLocation.substring(wsdlPublishLocation.length() - 5);

                        if (!"?WSDL".equalsIgnoreCase(substring)) {
                            error = true;
                        }
                    }

                    if (error) {
                        addError(
                                LogKind.WSDLPublishHTTPURLPattern,
                                "Web service \""
                                        + name
                                        + "\": HTTP url for wsdl-publish-location must follow patthen: <http|https>://<hostname>:[port]:<context-root>/<url-pattern>?WSDL",
                                service);
                    }
                } else if (wsdlPublishLocation.startsWith("file")) {
                } else {
                    // Any location that starts with neither "http" nor "file" is rejected, for
                    // example a bare relative path.
                    addError(LogKind.WSDLPublishURLType, "Web service \"" + name
                            + "\": wsdl-publish-location must be http, https or file url", service);
                }
            }
        }
    }
}
