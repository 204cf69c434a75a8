/*
 * Defines a fixed set of validation problem kinds as static LogKind instances, each pairing a
 * readable text with a numeric id. The model builder log tags its messages and warnings with these
 * kinds. The two generic kinds are used whenever a caller gives no specific one. A kind can carry
 * a quick fix: the base class offers none, and the one anonymous subclass, BeanMissingJNDI,
 * supplies a description and an action that edits the component passed in.
 */
package com.obnefen.eas.modelbuilder.a;

import com.obnefen.eas.api.metamodel.EjbComponent;

public class LogKind {
    private int id;
    /**
     * Shared counter read and incremented by the private constructor. Statics are initialised in
     * textual order, so ids follow declaration order: ModelBuilderError gets 0,
     * ModelBuilderWarning 1, MissingImplClass 2, and so on.
     */
    private static int count;
    private String text;

    private LogKind(String text) {
        // Post-increment means the first kind created gets 0. Because the constructor is private,
        // ids are assigned only to the constants declared in this class and its anonymous
        // subclass.
        this.id = count++;
        this.text = text;
    }

    /**
     * The text doubles as the human-readable message shown for the kind.
     */
    public String toString() {
        return text;
    }

    public int getId() {
        return id;
    }

    /**
     * Identity is the id alone. The text and the runtime class are ignored, so an anonymous
     * subclass instance equals any LogKind that has the same id.
     */
    public boolean equals(Object obj) {
        if (obj instanceof LogKind) {
            if (((LogKind) obj).id == this.id)
                return true;
            else
                return false;
        }
        else
            return false;
    }

    /**
     * Default for kinds without an automatic repair. Callers should check this before calling
     * quickFix, which does nothing here.
     */
    public boolean hasQuickFix() {
        return false;
    }

    public String getQuickFixDescription() {
        return "No quick fix available";
    }

    /**
     * moreArgs carries whatever the overriding kind needs. The base version ignores it entirely.
     */
    public void quickFix(Object[] moreArgs) { }

    /**
     * Generic kinds that ModelBuilderLog applies in its addError and addWarning overloads that
     * take no LogKind.
     */
    public static LogKind ModelBuilderError = new LogKind("Error from ModelBuilder's log");
    public static LogKind ModelBuilderWarning = new LogKind("Warning from ModelBuilder's log");

    /**
     * Kinds for classes or interfaces named in a descriptor that are absent or cannot be found or
     * loaded.
     */
    public static LogKind MissingImplClass = new LogKind("Missing impl class");
    public static LogKind MissingSEIClass = new LogKind("Missing sei class");
    public static LogKind MissingServiceInterface = new LogKind("Missing service interface");
    public static LogKind MissingJAXRPCHandlerClass = new LogKind("Missing JAXRPC handler class");
    public static LogKind MissingInterfaces = new LogKind("No iterfaces.");
    public static LogKind MissingHome = new LogKind("Missing home interface");
    public static LogKind MissingRemote = new LogKind("Missing remote interface");
    public static LogKind MissingLocalHome = new LogKind("Missing local home interface");
    public static LogKind MissingLocal = new LogKind("Missing local interface");
    public static LogKind MissingLinkInLocalEjbRef = new LogKind("Missing ejb-link in ejb-local-ref");
    /**
     * Kinds for interfaces or handlers that do not extend the required EJB, RMI or JAX-RPC
     * supertype, or cannot be loaded for that check.
     */
    public static LogKind HomeDoesNotExtendEJBHome = new LogKind("Home interface does not extend EJBHome");
    public static LogKind SEIDoesNotExtendRemote = new LogKind("Service endpoint interface does not extend Remote");
    public static LogKind ServiceInterfaceDoesNotExtendService = new LogKind("Service interface does not extend javac.xml.rpc.Service");
    public static LogKind CouldNotLoadServiceInterface = new LogKind("Could not load service interface");
    public static LogKind CouldNotLoadSEI = new LogKind("Could not load service endpoint interface");
    public static LogKind JAXRPCHandlerDoesNotExtendHandler = new LogKind("JAXRPC handler does not extend javax.xml.rpc.handler.Handler");
    public static LogKind SEIMethodDoesNotThrowRemoteException = new LogKind("Service endpoint interface method does not throw RemoteException");
    /**
     * Kinds for the pairing between create methods on a home interface and ejbCreate methods in
     * the bean class. They cover return types, RMI parameter types and the required exceptions.
     * The ejbHome kinds cover business methods on the home interface the same way.
     */
    public static LogKind MissingCreateMethods = new LogKind("Home interface does not define create");
    public static LogKind MissingEJBCreateMethods = new LogKind("Impl. class does not define EJBCreate");
    public static LogKind MissingCorrespondingEJBCreate = new LogKind("No matching EJBCreate for create");
    public static LogKind CreateDoesNotReturnRemote = new LogKind("Create method does not return Remote");
    public static LogKind CreateDoesNotReturnVoid = new LogKind("Create method does not return void");
    public static LogKind CreateNotRMIParam = new LogKind("Create's parameters not RMI");
    public static LogKind CreateNoRemoteException = new LogKind("Create does not throw RemoteException");
    public static LogKind CreateNoCreateException = new LogKind("Create does not throw CreateException");
    public static LogKind MissingCorrespondingEJBHome = new LogKind("Missing corresponding ejbHome in impl class");
    public static LogKind HomeDoesNotReturnRMI = new LogKind("ejbHome does not return RMI type");
    public static LogKind HomeNotRMIParam = new LogKind("ejbHome paramters not RMI types");
    public static LogKind HomeNoRemoteException = new LogKind("ejbHome does not throw RemoteException");

    /**
     * Kinds for remote component interfaces: the supertype, whether the impl class implements each
     * method, and whether arguments, return types and throws clauses suit RMI.
     */
    public static LogKind RemoteInterfaceNotEJBObject = new LogKind("Remote interface does not extend EJBObject");
    public static LogKind RemoteMethodNotInImpl = new LogKind("Remote method not defined in impl class");
    public static LogKind RemoteArgNotRMI = new LogKind("Remote arguments not RMI");
    public static LogKind RemoteReturnTypeNotRMI = new LogKind("Remote return type not RMI");
    public static LogKind RemoteNotRemoteException = new LogKind("Remote method does not throw RemoteException");

    /**
     * Kinds for modifier and structural rules on the bean implementation class.
     */
    public static LogKind ModifierPublicNotStaticNotFinal = new LogKind("Modifier must be public, non-final, non-static");
    public static LogKind ImplClassNotPublic = new LogKind("Impl class must be public");
    public static LogKind ImplClassFinal = new LogKind("Impl class must not be final");
    public static LogKind ImplClassAbstract = new LogKind("Impl class must not be abstract.");
    public static LogKind ImplClassNoSuitableConstructor = new LogKind("Impl class has no suitable constructor");
    public static LogKind ImplClassNotFinalize = new LogKind("Impl class must not define finalize");

    /**
     * Local-view counterparts of the remote checks, including the case where a local home method
     * throws RemoteException.
     */
    public static LogKind LocalHomeDoesNotExtendEJBLocalHome = new LogKind("LocalHome does not extend EJBLocalHome");
    public static LogKind CreateDoesNotReturnLocal = new LogKind("Create method does not return local interface");
    public static LogKind LocalHomeRemoteException = new LogKind("Local home method throws RemoteException");
    public static LogKind LocalInterfaceNotEJBLocalObject = new LogKind("Local interface does not extend EJBLocalObject");
    public static LogKind LocalMethodNotInImpl = new LogKind("Local interface methos not in impl class");

    /**
     * Kinds tied to a single bean type: session, entity with its finders, ejbSelect and postCreate
     * methods, and message-driven beans.
     */
    public static LogKind NotSessionBean = new LogKind("Impl class does not implement SessionBean");
    public static LogKind NotEntityBean = new LogKind("Impl class does not implement EntityBean");
    public static LogKind CreateDoesNotReturnPrimaryKey = new LogKind("ejbCreate does not return primary key");
    public static LogKind EJBSelectWrongModifiers = new LogKind("ejbSelect with wrong modifiers");
    public static LogKind EJBSelectNoFinderException = new LogKind("ejbSelect with no FinderException");
    public static LogKind NoPostCreate = new LogKind("postCreate not found");
    public static LogKind PostCreatePublicVoid = new LogKind("postCreate must be public void");
    public static LogKind FinderReturnType = new LogKind("Find-method must return remote interface");
    public static LogKind FinderNotRMIArgs = new LogKind("Find-method RMI args");
    public static LogKind FinderNotRemoteException = new LogKind("Find-method RemoteException");
    public static LogKind FindByPrimaryKey = new LogKind("findbyPrimaryKey");
    public static LogKind FinderNotFinderException = new LogKind("Find-method FinderException");
    public static LogKind NotMessageDrivenBean = new LogKind("Bean must extend MessageDrivenBean");
    public static LogKind MessageDrivenNoEJBCreate = new LogKind("MessageDriven bean must define ejbCreate");
    public static LogKind MessageDrivenNoOnMessage = new LogKind("MessageDriven bean must define onMessage");
    /**
     * Kinds for descriptor values outside the recognised set, or required entries that are absent.
     */
    public static LogKind UnknownPersistenceType = new LogKind("Unknown persistence type");
    public static LogKind UnknownCMPVersion = new LogKind("Unknown CMP version");
    public static LogKind UnknownTransactionType = new LogKind("Unknown transaction type");
    public static LogKind WrongTransactionTypeAttribute = new LogKind("Wrong transaction attribute");
    public static LogKind UnknownMessageDrivenAcknowledge = new LogKind("Unknown acknowledge mode");
    public static LogKind NoPrimaryKeyClass = new LogKind("No primary key");
    public static LogKind NoImplClass = new LogKind("No impl class");
    public static LogKind MessageDrivenCreateExteption = new LogKind("ejb create throws exception");
    /**
     * Primary key classes must define both equals and hashCode. These kinds report each one
     * missing.
     */
    public static LogKind PrimaryKeyClassEquals = new LogKind("Primary key must define equals");
    public static LogKind PrimaryKeyClassHashCode = new LogKind("Primary key must define hashCode");
    /**
     * Kinds for references or environment entries that were never bound to a target.
     */
    public static LogKind UnresolvedEjbRef = new LogKind("Ejb ref not assigned");
    public static LogKind UnresolvedWebServiceRef = new LogKind("service ref not assigned");
    public static LogKind UnresolvedEnvEntry = new LogKind("Env entry not assigned");

    /**
     * Kinds for required name elements that are absent.
     */
    public static LogKind MissingEjbName = new LogKind("Missing ejb name");
    public static LogKind MissingPortComponentName = new LogKind("Missing web service port name");
    public static LogKind MissingServiceRefName = new LogKind("Missing web service reference name");
    public static LogKind MissingJAXRPCHandlerName = new LogKind("Missing JAXRPC handler name");

    /**
     * Kind for a local reference whose link does not point at something local.
     */
    public static LogKind LocalLinkNotLocal = new LogKind("Local link not local");

    /**
     * Kinds for login configuration: the auth method, the realm name and the form pages.
     */
    public static LogKind WrongAuthMethod = new LogKind("Wrong auth-method");

    public static LogKind MissingRealmName = new LogKind("Missing realm name");
    public static LogKind MissingFormErrorPage = new LogKind("Missing form error page");
    public static LogKind MissingFormLoginPage = new LogKind("Missing form login page");
    public static LogKind MissingServletName = new LogKind("Missing servlet name");
    public static LogKind MissingAuthMethod = new LogKind("Missing auth method");

    /**
     * Kinds for names that must be unique among siblings.
     */
    public static LogKind NameOverlap = new LogKind("Children's names overlap");
    public static LogKind DuplicatePortComponentName = new LogKind("Duplicate web service port component name");
    public static LogKind DuplicateServiceRefName = new LogKind("Duplicate web service reference name");
    public static LogKind DuplicateJAXRPCHandlerName = new LogKind("Duplicate JAXRPC handler name");

    /**
     * Kinds for web service descriptor values whose format is checked: the WSDL override, the
     * endpoint address URI and the publish location.
     */
    public static LogKind ServiceQNameNotSpecified = new LogKind("Service QName must be specified when WSDL file is specified");
    public static LogKind WSDLOverrideURL = new LogKind("WSDL override must be http, https or file url");
    public static LogKind WSDLOverrideEmpty = new LogKind("WSDL override cannot be empty");
    public static LogKind EndpointAddressURIEmpty = new LogKind("endpoint-address-uri cannot be empty");
    public static LogKind EndpointAddressURIFormat = new LogKind("endpoint-address-uri format must be context-root/url-pattern");

    /**
     * Kinds for security values that must come from a fixed list.
     */
    public static LogKind AuthMethodValues = new LogKind("auth-method must be one of BASIC or CLIENT_CERT");
    public static LogKind TransportGuarenteeMethodValues = new LogKind("transport-guarantee must be one of NONE, INTEGRAL or CONFIDENTIAL");

    public static LogKind WSDLPublishEmpty = new LogKind("wsdl-publish-location cannot be empty");
    public static LogKind WSDLPublishHTTPURLPattern = new LogKind("HTTP url for wsdl-publish-location must follow patthen: <http|https>://<hostname>:[port]:<context-root>/<url-pattern>?WSDL");
    public static LogKind WSDLPublishURLType = new LogKind("wsdl-publish-location must be http, https or file url");

    /**
     * Assigned in the static block below instead of inline, which needs an anonymous subclass with
     * overridden quick-fix methods.
     */
    public static LogKind BeanMissingJNDI;
    static {
        // The anonymous subclass is nested in LogKind, so it can call the private constructor and
        // share the same id counter.
        BeanMissingJNDI = new LogKind("JNDI name not set") {
            public boolean hasQuickFix() { return true; };
            public String getQuickFixDescription() { return "Sets jndi name to ejb/<bean name>"; };
            // moreArgs[0] must be an EjbComponent. Any other type gives a ClassCastException, and
            // a null or empty array gives a NullPointerException or
            // ArrayIndexOutOfBoundsException. A bean named "Order" gets the home JNDI name
            // "ejb/Order".
            public void quickFix(Object[] moreArgs) {
                EjbComponent ejbComp = (EjbComponent)moreArgs[0];
                ejbComp.setHomeJndiName("ejb/" + ejbComp.getName());
            };
        };
    }
}
