package com.obnefen.eas.modelbuilder.b;

import com.obnefen.eas.api.metamodel.ApplicationClient;
import com.obnefen.eas.api.metamodel.EjbComponent;
import com.obnefen.eas.api.metamodel.EjbJar;
import com.obnefen.eas.api.metamodel.J2EEModule;
import com.obnefen.eas.api.metamodel.JAXRPCHandler;
import com.obnefen.eas.api.metamodel.JAXRPCHandlerInitParam;
import com.obnefen.eas.api.metamodel.MetaModelFactory;
import com.obnefen.eas.api.metamodel.NameTypePredicate;
import com.obnefen.eas.api.metamodel.PortComponentReference;
import com.obnefen.eas.api.metamodel.QNameWrapper;
import com.obnefen.eas.api.metamodel.SOAPRole;
import com.obnefen.eas.api.metamodel.WebApplication;
import com.obnefen.eas.api.metamodel.WebServiceReference;
import com.obnefen.eas.modelbuilder.ModelBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.log4j.Category;
import org.w3c.dom.Element;

/**
 * This class visits the web service references in the <code>ejb-jar.xml</code>,
 * <code>client-app.xml</code> or <code>web.xml</code> model part.
 *
 */
public class b
        extends m {

    // internal class logger
    private static final Category log = Category.getInstance(b.class.getName());

    /**
     * These tags decide which parent getter initializeParentBinding calls and how the parent is
     * cast. They are compared with equals, so their values must stay distinct.
     */
    protected static final String EJB_JAR_TYPE = "ejb-jar";
    protected static final String WAR_TYPE = "war";
    protected static final String APP_CLIENT_TYPE = "app-client";
    protected static final String OTHER_TYPE = "other";

    protected J2EEModule parentJ2eeModule;
    protected EjbComponent[] ejbComponents;
    protected WebApplication webApplication;
    protected ApplicationClient applicationClient;
    protected String parentModuleType;
    /**
     * Every reference built by this visitor, in visit order. It is the fallback search set for
     * lookupWebServiceRef.
     */
    protected List webServiceRefsList = new ArrayList();
    // the parent visitor
    protected l parentVisitMethods;

    // some verifiers for check purposes
    private com.obnefen.eas.modelbuilder.a.b webServiceRefVerifier;
    private com.obnefen.eas.modelbuilder.a.a webServicePortRefVerifier;
    private com.obnefen.eas.modelbuilder.a.c webServiceHandlerVerifier;

    // cached class objects used for model lookups
    static Class jaxrpcHandlerClass;
    static Class webServiceReferenceClass;


    /**
     * Construct new ServiceRefsVisitor.
     *
     * @param factory      model factory
     * @param modelBuilder model builder which is control instance
     * @param parent       parent J2EE module
     */
    private b(MetaModelFactory factory, ModelBuilder modelBuilder, J2EEModule parent) {
        // The module is known up front here, so no parent visitor is kept. initializeParentBinding
        // would then fail on a null visitor.
        super(factory, modelBuilder);
        parentJ2eeModule = parent;
        if (parentJ2eeModule instanceof EjbJar) {
            parentModuleType = EJB_JAR_TYPE;
            // Only the EJB-jar case fills ejbComponents here. The web application and client
            // fields stay null on this path.
            ejbComponents = ((EjbJar) parent).getEjbComponents();
        } else if (parentJ2eeModule instanceof WebApplication) {
            parentModuleType = WAR_TYPE;
        } else {
            parentModuleType = OTHER_TYPE;
        }
    }


    /**
     * Construct new ServiceRefsVisitor.
     *
     * @param factory      model factory
     * @param modelBuilder model builder which is control instance
     * @param parent       instance of parent EJB visitor
     */
    public b(MetaModelFactory factory, ModelBuilder modelBuilder, e parent) {
        // The module is not read yet, because the parent visitor builds it later. The binding
        // happens on each visit instead.
        super(factory, modelBuilder);
        parentModuleType = EJB_JAR_TYPE;
        parentVisitMethods = parent;
    }


    /**
     * Construct new ServiceRefsVisitor.
     *
     * @param factory      model factory
     * @param modelBuilder model builder which is control instance
     * @param parent       instance of parent web application visitor
     */
    public b(MetaModelFactory factory, ModelBuilder modelBuilder, n parent) {
        super(factory, modelBuilder);
        parentModuleType = WAR_TYPE;
        parentVisitMethods = parent;
    }


    /**
     * Construct new ServiceRefsVisitor.
     *
     * @param factory      model factory
     * @param modelBuilder model builder which is control instance
     * @param parent       instance of parent application client visitor
     */
    public b(MetaModelFactory factory, ModelBuilder modelBuilder, a parent) {
        super(factory, modelBuilder);
        parentModuleType = APP_CLIENT_TYPE;
        parentVisitMethods = parent;
    }


    /**
     * Initialize the parent binding to J2EE module. If the parent module is <code>null</code>,
     * appropriate field will become <code>null</code> too. So the preliminary checks has to be
     * done, before trying to call this method.
     */
    protected void initializeParentBinding() {
        // This reads the parent's current module on every call, so a visitor created before the
        // parent element was visited still sees the built module. The getter must not return null,
        // because its components are read at once in the EJB case.
        if (EJB_JAR_TYPE.equals(parentModuleType)) {
            EjbJar ejbJar = ((e) parentVisitMethods).getEjbJar();
            parentJ2eeModule = ejbJar;
            ejbComponents = ejbJar.getEjbComponents();
        } else if (WAR_TYPE.equals(parentModuleType)) {
            WebApplication webApp = ((n) parentVisitMethods).getWebApplication();
            parentJ2eeModule = webApp;
            webApplication = webApp;
        } else if (APP_CLIENT_TYPE.equals(parentModuleType)) {
            ApplicationClient appClient = ((a) parentVisitMethods).getApplicationClient();
            parentJ2eeModule = appClient;
            applicationClient = appClient;
        }
    }


    /**
     * Get the list of all web service references within current module (EJB, etc.).
     *
     * @return the list of all appropriate <code>WebServiceReference</code> instances
     */
    public List getWebServiceRefs() {
        // The live list is returned, so a caller that changes it also changes the fallback lookup.
        return webServiceRefsList;
    }


    /**
     * The &#60;service-ref&#62; Element, which is the root for web service reference.
     *
     * @param serviceRefElement pointer to the service reference definition
     */
    public void visitServiceRef(Element serviceRefElement) {
        if (log.isDebugEnabled()) {
            log.debug("visitServiceRef called");
        }

        // set the parent binding
        initializeParentBinding();

        WebServiceReference serviceRef = factory.createWebServiceReference();
        // Namespaces are declared before the handlers' QNames are parsed, so prefixes on the
        // reference are available to them.
        declareNamespaces(serviceRefElement, serviceRef);

        serviceRef.setDisplayName(getTextChild(serviceRefElement, "display-name"));
        serviceRef.setLargeIcon(getTextChild(serviceRefElement, "large-icon"));
        serviceRef.setSmallIcon(getTextChild(serviceRefElement, "small-icon"));
        serviceRef.setName(getTextChild(serviceRefElement, "service-ref-name"));
        serviceRef.setServiceInterface(getTextChild(serviceRefElement,

                "service-interface"));
        serviceRef.setJAXRPCMappingFile(getTextChild(serviceRefElement,
                "jaxrpc-mapping-file"));
        serviceRef.setWSDLFile(getTextChild(serviceRefElement,
                "wsdl-file"));
        serviceRef.setDescription(getTextChild(serviceRefElement, "description"));

        // lookup the child handlers
        Element[] jaxrpcHandlerElements = getChildren(serviceRefElement, "handler");
        for (int i = 0; i < jaxrpcHandlerElements.length; i++) {
            JAXRPCHandler jaxrpcHandler = factory.createJAXRPCHandler();
            declareNamespaces(jaxrpcHandlerElements[i], jaxrpcHandler);
            jaxrpcHandler.setDescription(getTextChild(jaxrpcHandlerElements[i],
                    "description"));
            jaxrpcHandler.setDisplayName(getTextChild(jaxrpcHandlerElements[i],
                    "display-name"));
            jaxrpcHandler.setName(getTextChild(jaxrpcHandlerElements[i],
                    "handler-name"));
            // An unloadable handler class becomes null here instead of failing the whole
            // reference.
            jaxrpcHandler.setHandlerClass(resolveClass(
                    getTextChild(jaxrpcHandlerElements[i],
                            "handler-class")));
            jaxrpcHandler.setPortName(getTextChild(jaxrpcHandlerElements[i],
                    "port-name"));
            // scan the child QNames
            Element[] soapHeaderElements =
                    getChildren(jaxrpcHandlerElements[i], "soap-header");
            for (int j = 0; j < soapHeaderElements.length; j++) {
                // Prefixes are resolved against the handler, which has its own namespaces declared
                // just above.
                QName headerQName = getQName(soapHeaderElements[j], jaxrpcHandler);
                QNameWrapper qNameWrapper = factory.createQNameWrapper();
                qNameWrapper.putQName(headerQName);
                jaxrpcHandler.addSOAPHeader(qNameWrapper);
            }
            // scan the child SOAP roles
            Element[] soapRoleElements = getChildren(jaxrpcHandlerElements[i], "soap-role");
            for (int j = 0; j < soapRoleElements.length; j++) {
                Element curSoapRoleElem = soapRoleElements[j];
                SOAPRole soapRole = factory.createSOAPRole();
                declareNamespaces(curSoapRoleElem, soapRole);
                soapRole.setRole(getTextTrim(curSoapRoleElem));
                jaxrpcHandler.addSOAPRole(soapRole);
            }
            // The handler is attached first and then verified, so a verifier sees the fully built
            // handler.
            serviceRef.addJAXRPCHandler(jaxrpcHandler);
            // verification
            webServiceHandlerVerifier.verifyGeneralSettings(jaxrpcHandler);
        }

        // The XML parent element decides where the reference is attached. Names are compared
        // ignoring case. Any other parent attaches it only to the module list.
        String parentNodeName = serviceRefElement.getParentNode().getNodeName();
        if ("session".equalsIgnoreCase(parentNodeName) ||
                "message-driven".equalsIgnoreCase(parentNodeName) ||
                "entity".equalsIgnoreCase(parentNodeName)) {
            // Looks up the EJB name in the enclosing bean element, not in the service-ref itself.
            String ejbName = getTextChild((Element) serviceRefElement.getParentNode(), "ejb-name");
            // add the web service reference to current EJB
            addServiceRef2EJB(serviceRef, ejbName);
        } else if ("web-app".equalsIgnoreCase(parentNodeName)) {
            webApplication.addWebServiceReference(serviceRef);
        } else if ("application-client".equalsIgnoreCase(parentNodeName)) {
            applicationClient.addWebServiceReference(serviceRef);
        }
        // add new reference to the list of the references in current module
        webServiceRefsList.add(serviceRef);

        // verification
        webServiceRefVerifier.verifyGeneralSettings(serviceRef);
    }


    /**
     * Add the supplied web service reference to the EJB with supplied name.
     *
     * @param serviceRef this web service reference will be added to the referenced EJB
     * @param ejbName    name of the target EJB
     */
    protected void addServiceRef2EJB(WebServiceReference serviceRef, String ejbName) {
        // All components with a matching name receive the reference, so duplicate names attach it
        // more than once. No match attaches nothing. The name must not be null.
        for (int i = 0; i < ejbComponents.length; i++) {
            if (ejbName.equals(ejbComponents[i].getName())) {
                ejbComponents[i].addWebServiceReference(serviceRef);
            }
        }
    }


    /**
     * The &#60;service-qname&#62; Element, which is the root for web service reference qualified name.
     *
     * @param serviceQnameElement pointer to the web service reference qualified name
     */
    public void visitServiceQname(Element serviceQnameElement) {
        if (log.isDebugEnabled()) {
            log.debug("visitServiceQname called");
        }

        // lookup the EJB name
        Element parentElement = getParent(serviceQnameElement);
        // The service reference that owns this element is located through the service-ref-name of
        // the parent element.
        String ejbName = getTextChild(parentElement, "component-name");

        // use named methods to find out, the actual web service reference name and EJB name
        String webSvcRefName = getTextChild(getParent(serviceQnameElement), "service-ref-name");
        String componentName = null;
        WebServiceReference webSvcRef = lookupWebServiceRef(webSvcRefName);

        // set the qualified name
        QNameWrapper qNameWrapper = factory.createQNameWrapper();
        // The lookup result is used without a null check, so the service-ref must already have
        // been visited.
        QName wsRefQName = getQName(serviceQnameElement, webSvcRef);
        qNameWrapper.putQName(wsRefQName);
        webSvcRef.addModelElement(qNameWrapper);
    }


    /**
     * The &#60;port-component-ref&#62; Element, which is the root for web service port reference.
     *
     * @param portComponentRefElement pointer to the web service port reference definition
     */
    public void visitPortComponentRef(Element portComponentRefElement) {

        // lookup the EJB name
        Element parentElement = getParent(portComponentRefElement);
        // The same lookup rules apply as for the qualified name. The reference must exist before
        // its port references are visited.
        String ejbName = getTextChild(parentElement, "component-name");

        // use named methods to find out, the actual web service reference name and ejb name
        String webSvcRefName = getTextChild(getParent(portComponentRefElement), "service-ref-name");
        String componentName = null;
        WebServiceReference webSvcRef = lookupWebServiceRef(webSvcRefName);

        PortComponentReference portComponentRef = factory.createPortComponentReference();
        portComponentRef.setPortComponentLink(getTextChild(portComponentRefElement, "port-component-link"));
        portComponentRef.setServiceEndpointInterface(getTextChild(portComponentRefElement, "service-endpoint-interface"));

        webSvcRef.addModelElement(portComponentRef);

        // verifiction
        webServicePortRefVerifier.verifyGeneralSettings(portComponentRef);
    }


    /**
     * The &#60;init-parm&#62; Element, which is the root for JAXRPC handler initialization parameter definition.
     *
     * @param initParamElem pointer to the JAXRPC handler initialization parameter definition
     */
    public void visitInitParam(Element initParamElem) {
        if (log.isDebugEnabled()) {
            log.debug("visitInitParam called");
        }

        // use named methods to find out, the actual web service reference name and ejb name
        String wsRefName = null;
        String ejbName = null;
        // Only init-params directly inside a handler are processed. Others are skipped silently.
        if (!"handler".equalsIgnoreCase(initParamElem.getParentNode().getLocalName())) {
            return;
        }

        // The grandparent is taken to be the service-ref that encloses the handler.
        Element wsRefElem = getParent(getParent(initParamElem));
        wsRefName = getTextChild(wsRefElem, "service-ref-name");
        WebServiceReference webSvcRef = lookupWebServiceRef(wsRefName);

        // The handler name serves as the lookup key within the reference.
        ejbName = getTextChild(getParent(initParamElem), "handler-name");
        ModelBuilder modelBuilder = this.modelBuilder;
        Class handlerType = jaxrpcHandlerClass;
        if (handlerType == null) {
            try {
                handlerType = Class.forName("com.obnefen.eas.api.metamodel.JAXRPCHandler");
            } catch (ClassNotFoundException classNotFoundException) {
                throw new NoClassDefFoundError(classNotFoundException.getMessage());
            }
            jaxrpcHandlerClass = handlerType;
        }
        // The handler is searched by name and type under the found reference. The result is used
        // without a null check.
        JAXRPCHandler jaxrpcHandler = (JAXRPCHandler) modelBuilder
                .modelLookup(
                        new NameTypePredicate(ejbName, handlerType),
                        webSvcRef);

        JAXRPCHandlerInitParam currentInitParam = factory.createJAXRPCHandlerInitParam();
        declareNamespaces(initParamElem, currentInitParam);
        currentInitParam.setDescription(getTextChild(initParamElem, "description"));
        currentInitParam.setName(getTextChild(initParamElem, "param-name"));
        currentInitParam.setValue(getTextChild(initParamElem, "param-value"));
        jaxrpcHandler.addJAXRPCHandlerInitParam(currentInitParam);
    }


    /**
     * Lookup the web service reference instance, which belongs to wrapping EJB and has
     * supplied name.
     *
     * @param webServiceRefName the name of web service reference, which has to be found in wrapping EJB
     * @return the found web service reference or <code>null</code>, if no such reference exists
     */
    protected WebServiceReference lookupWebServiceRef(String webServiceRefName) {
        ModelBuilder modelBuilder = this.modelBuilder;
        // The Class object is resolved once and cached in a static field. A race only repeats the
        // same resolution.
        Class referenceType = webServiceReferenceClass;
        if (referenceType == null) {
            try {
                referenceType = Class.forName("com.obnefen.eas.api.metamodel.WebServiceReference");
            } catch (ClassNotFoundException classNotFoundException) {
                throw new NoClassDefFoundError(classNotFoundException.getMessage());
            }
            webServiceReferenceClass = referenceType;
        }
        // The model tree is tried first. The local list covers references that were never attached
        // there, for example under an unrecognised parent.
        WebServiceReference webSvcRef = (WebServiceReference) modelBuilder
                .modelLookup(webServiceRefName, referenceType);
        if (webSvcRef != null) {
            return webSvcRef;
        }

        // the search in model tree was not successful - try to search in list
        Iterator iterator = webServiceRefsList.iterator();
        while (iterator.hasNext()) {
            webSvcRef = (WebServiceReference) iterator.next();
            // The list fallback matches names ignoring case, unlike addServiceRef2EJB. The name
            // argument must not be null.
            if (webServiceRefName.equalsIgnoreCase(webSvcRef.getName())) {
                return webSvcRef;
            }
        }

        // no such web service with supplied name found
        return null;
    }


    /**
     * Register the web service handler verifier.
     *
     * @param verifier web service handler verifier
     */
    public void setWebServiceHandlerVerifier(com.obnefen.eas.modelbuilder.a.c verifier) {
        webServiceHandlerVerifier = verifier;
    }


    /**
     * Register the web service port ref verifier.
     *
     * @param verifier web service port ref verifier
     */
    public void setWebServicePortRefVerifier(com.obnefen.eas.modelbuilder.a.a verifier) {
        webServicePortRefVerifier = verifier;
    }


    /**
     * Register the web service ref verifier.
     *
     * @param verifier web service ref verifier
     */
    public void setWebServiceRefVerifier(com.obnefen.eas.modelbuilder.a.b verifier) {
        webServiceRefVerifier = verifier;
    }
}
