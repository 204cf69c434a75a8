/*
 * Sets up JNDI naming for the container and hands out a NamingService through the enclosing bean
 * context services. doConfigure reads two boolean preferences; doInit then fills in JVM-wide JNDI
 * system properties, optionally creates, exports and binds a server naming manager, opens the
 * external InitialContext and registers a NamingServiceImpl. That inner class forwards bind,
 * rebind, unbind and lookup to the one external context. It also builds each component's java:comp
 * environment in a separate context, from its environment entries and its resource, EJB and
 * web-service references. doInit must run before any service call, because externalContext stays
 * null until then.
 */
package com.obnefen.eas.naming;

import com.obnefen.eas.api.container.J2EEContainer;
import com.obnefen.eas.api.container.NamingService;
import com.obnefen.eas.api.container.a.a;
import com.obnefen.eas.api.container.a.b;
import com.obnefen.eas.api.container.a.c;
import com.obnefen.eas.api.metamodel.EjbComponent;
import com.obnefen.eas.api.metamodel.EjbReference;
import com.obnefen.eas.api.metamodel.EnvironmentEntry;
import com.obnefen.eas.api.metamodel.J2EEComponent;
import com.obnefen.eas.api.metamodel.JavaCompEntriesHolder;
import com.obnefen.eas.api.metamodel.MailResourceConf;
import com.obnefen.eas.api.metamodel.ResourceReference;
import com.obnefen.eas.api.metamodel.WebApplication;
import com.obnefen.eas.api.metamodel.WebComponent;
import com.obnefen.eas.api.metamodel.WebConApplication;
import com.obnefen.eas.api.metamodel.WebServiceReference;
import com.obnefen.eas.api.service.p;
import com.obnefen.eas.mail.MailSession;
import com.obnefen.eas.util.AbstractEASKernlet;
import com.obnefen.eas.util.Util;
import com.obnefen.eas.util.ejb.HandleDelegateImpl;
import com.obnefen.kernlet.KernletInitException;

import java.beans.beancontext.BeanContextServiceProvider;
import java.beans.beancontext.BeanContextServiceRevokedEvent;
import java.beans.beancontext.BeanContextServiceRevokedListener;
import java.beans.beancontext.BeanContextServices;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.TooManyListenersException;

import javax.ejb.spi.HandleDelegate;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.InvalidNameException;
import javax.naming.LinkRef;
import javax.naming.NamingException;
import javax.resource.ResourceException;
import javax.rmi.PortableRemoteObject;
import javax.transaction.TransactionManager;
import javax.xml.registry.ConnectionFactory;
import javax.xml.registry.JAXRException;

import org.apache.log4j.Category;

/**
 * Naming module. Configurable properties
 * <ul>
 * <li>hostExternalNamingManager (default false)
 * <li>cosBinding (default false)
 * </ul>
 */
public class COSINSBasedNamingModule extends AbstractEASKernlet {
    
    private static final Category log = Category.getInstance(COSINSBasedNamingModule.class);

    /**
     * Starts empty in the constructor and is replaced by setJndiProperties with a shallow clone,
     * so later changes to the caller's table do not reach this field.
     */
    protected Hashtable jndiProperties;
    /**
     * Assigned once in doInit; every plain and coss method of NamingServiceImpl reads and writes
     * through this single context.
     */
    protected InitialContext externalContext;
    /**
     * Created lazily by getHandleDelegate and then shared by every java:comp context this module
     * builds.
     */
    protected HandleDelegate handleDelegate = null;

    /**
     * When true, doInit creates, exports and binds serverNamingManager, checkProperties forces the
     * provider URL, and doStart builds cosMapping. doConfigure assigns it from preferences, so a
     * value set through the setter before configuration runs is replaced.
     */
    protected boolean hostExternalNamingManager = false;
    protected boolean cosBinding;
    NamingServiceAdapter cosMapping = null;

    static long uid;
    /**
     * Static, so it is shared by all instances of this module; it stays null unless some instance
     * hosts the naming manager.
     */
    static e serverNamingManager = null;

    /**
     * Only sets run level and name here; no naming resource is touched until doInit.
     */
    public COSINSBasedNamingModule() {
        setRunLevel(4);
        setName("Naming module - using Obnefen Naming System");
        jndiProperties = new Hashtable();
    }

    /**
     * Both flags default to false when the preference is absent.
     */
    protected void doConfigure() {
        hostExternalNamingManager = preferences.getBoolean("hostExternalNamingManager", false);
        cosBinding = preferences.getBoolean("cosBinding", false);
    }

    public NamingService getNamingService() {
        return super.getNamingService();
    }

    /**
     * The argument must not be null, since clone is called on it directly.
     */
    public void setJndiProperties(Hashtable jndiProps) {
        jndiProperties = (Hashtable) jndiProps.clone();
    }

    public void setHostExternalNamingManager(boolean host) {
        hostExternalNamingManager = host;
    }

    /**
     * Adjusts JVM-wide system properties because the no-argument InitialContext created in doInit
     * reads its environment from them. The factory is set only if absent. The provider URL is
     * forced when hosting and otherwise set only if absent. The URL package prefix is always
     * overwritten, even if a value is already present.
     */
    protected void checkProperties() {
        Properties props = System.getProperties();

        if (log.isDebugEnabled()) {
            log.debug("INITIAL_CONTEXT_FACTORY="
                    + System.getProperty("java.naming.factory.initial"));
        }

        // Factory
        if (!(props.containsKey("java.naming.factory.initial"))) {
            // Leaves a factory chosen on the command line in place; the default applies only when
            // the property is missing.
            System.setProperty("java.naming.factory.initial",
                    "com.obnefen.eas.naming.DefaultInitialContextFactory");
        }

        // Provider URL
        if (hostExternalNamingManager) {
            // Hosting overrides any provider URL already present, including one given on the
            // command line.
            System.setProperty("java.naming.provider.url",
                    "eas://internal");
        } else if (!(props.containsKey("java.naming.provider.url"))) {
            // Without hosting, Util supplies a URL only when none has been set.
            String providerUrl = Util.getNamingServiceProviderURL();
            System.setProperty("java.naming.provider.url", providerUrl);
        }

        // url pkgs
        System.setProperty("java.naming.factory.url.pkgs",
                "com.obnefen.eas.naming.protocol");
    }

    /**
     * Steps run in a fixed order: system properties first, so the InitialContext picks them up;
     * then the optional manager; then the context; and only then the export and bind, which need
     * both. Every failure is wrapped in a KernletInitException, which aborts init before the
     * NamingService is registered.
     */
    protected void doInit() throws KernletInitException {
        checkProperties();

        // Optionally host EAS own NamingManager. If we do, it is bound
        // into the external context below.

        if (hostExternalNamingManager) {
            try {
                serverNamingManager = new e();
            } catch (NamingException nax) {
                throw new KernletInitException(this, nax,
                        "cannot create naming manager");
            }
        }

        // get InitialContext

        try {
            // Any exception from context creation, not only NamingException, is logged at debug
            // and rethrown as an init failure.
            externalContext = new InitialContext();
        } catch (Exception ex) {
            if (log.isDebugEnabled()) {
                log.debug("Failed to create (external) InitialContext", ex);
            }
            throw new KernletInitException(this, ex,
                    "Failed to create InitialContext " + ex);
        }

        if (hostExternalNamingManager) {
            try {
                // The object is exported for RMI/IIOP calls before it is bound, so the object
                // placed in the external context can already serve remote requests.
                PortableRemoteObject.exportObject(serverNamingManager);
                Util
                        .jndiBind(externalContext, Util
                                .getNamingServiceJNDIName(),
                                serverNamingManager);
            } catch (RemoteException rex) {
                throw new KernletInitException(this, rex,
                        "cannot export naming manager");
            } catch (NamingException nax) {
                throw new KernletInitException(this, nax,
                        "cannot bind naming manager");
            }
        }

        // Add the NamingService to the BCS

        BeanContextServices bcs = (BeanContextServices) getBeanContext();

        // The same NamingServiceImpl instance is returned to every requester, because getService
        // returns this for any class or selector.
        bcs.addService(NamingService.class, new NamingServiceImpl());
        
        if (log.isDebugEnabled()) {
            log.debug("init(): did bind NamingService : FINISH");
        }
    }

    /**
     * Builds a separate InitialContext from an explicit environment rather than system properties,
     * so java:comp names go to the JavaCompContextFactory and never to the external context. Each
     * call creates a new InitialContext object.
     */
    protected Context createJavaCompContext() throws NamingException {
        Properties props = new Properties();
        props.setProperty("java.naming.provider.url",
                "eas://javaCompNamingManager");
        props.setProperty("java.naming.factory.initial",
                "com.obnefen.eas.naming.JavaCompContextFactory");
        props.setProperty("java.naming.factory.url.pkgs",
                "com.obnefen.eas.naming");
        Context ctx = new InitialContext(props);
        return ctx;
    }

    /**
     * cosMapping is built only when hosting, and it needs the ORB service and naming service to be
     * available by start time.
     */
    public void doStart() {
        if (hostExternalNamingManager) {
            cosMapping = new NamingServiceAdapter(getOrbService().getOrb(),
                    getNamingService());
        }
        
    }

    // Implementation
    // ----------------------------------------------------------------------------
    class NamingServiceImpl implements NamingService, BeanContextServiceProvider {
        /**
         * Each coss variant in this class does exactly what its plain counterpart does, using the
         * same externalContext and the same Util helper.
         */
        public Context getCossInitialContext() {
            return externalContext;
        }

        public Context getInitialContext() {
            return externalContext;
        }

        public void bind(String name, Object obj) throws NamingException {
            Util.jndiBind(externalContext, name, obj);
        }

        public void cossBind(String name, Object obj) throws NamingException {
            Util.jndiBind(externalContext, name, obj);
        }

        public void rebind(String name, Object obj) throws NamingException {
            Util.jndiRebind(externalContext, name, obj);
        }

        public void cossRebind(String name, Object obj)
                throws NamingException {
            Util.jndiRebind(externalContext, name, obj);
        }

        public void unbind(String name) throws NamingException {
            externalContext.unbind(name);
        }

        public void cossUnbind(String name) throws NamingException {
            externalContext.unbind(name);
        }

        public Object lookup(String name) throws NamingException {
            return externalContext.lookup(name);
        }

        public Object cossLookup(String name) throws NamingException {
            return externalContext.lookup(name);
        }

        // bind con utilities ------------------------------------------------

        protected String convertToCosINSName(String jndiName) {
            // Prefixes every dot with a backslash, for example "a.b" becomes "a\.b", because in
            // CosNaming INS string names an unescaped dot separates id from kind.
            StringBuffer str = new StringBuffer();
            char[] array = jndiName.toCharArray();
            for (int _i = 0; _i < array.length; _i++) {
                if (array[_i] == '.') {
                    str.append('\\');
                }
                str.append(array[_i]);
            }
            return str.toString();
        }

        /**
         * Fills a fresh java:comp context for one holder in a fixed order: environment entries,
         * resource references, EJB references, web-service references, then HandleDelegate, ORB
         * and, for non-EJB holders, UserTransaction. Every env name is the prefix plus the
         * declared name. A NamingException from any bind stops the method and leaves the context
         * partly filled.
         */
        public Context createJavaCompEnv(JavaCompEntriesHolder fromObj)
                throws NamingException {

            // Create ENC, ie. 'java:comp/env' context.
            Context ctx = createJavaCompContext();
            // The env subcontext must exist before any name under the prefix can be bound.
            Util.jndiCreateContext(ctx, "/java:comp/env");

            String prefix = "/java:comp/env/";
            if (log.isDebugEnabled()) {
                log.debug("createJavaCompEnv: " + fromObj.getName());
            }

            // Bind environmentEntries
            EnvironmentEntry[] entries = fromObj.getEnvironmentEntries();

            for (int i = 0; i < entries.length; i++) {
                EnvironmentEntry entry = entries[i];

                if (log.isDebugEnabled()) {
                    StringBuffer msg = new StringBuffer("EnvEntry:");
                    msg.append("\n  name=" + entry.getName());
                    msg.append("\n  type=" + entry.getType());
                    msg.append("\n  value=" + entry.getValueAsObject());
                    msg.append("\n  prefix=" + prefix);
                    msg.append("\n  context=" + ctx);
                    log.debug(msg.toString());
                }

                // Bind an env-entry : bind the VALUE of a corresponding
                // system property or env-entry-value.

                String propBinding = entry.getPropertyBinding();
                // A property binding replaces the entry's own value with the system property, even
                // when that property is unset and the value becomes null. The entry object itself
                // is changed, so it keeps the new value after this call. For example,
                // propertyBinding "app.mode" with -Dapp.mode=test binds "test".
                if (propBinding != null) {
                    // Retrieve property and assign the returned VALUE (may be
                    // null).
                    String propValue = System.getProperty(propBinding);
                    if (log.isDebugEnabled()) {
                        log.debug("env-entry " + entry.getName()
                                + " bound to value of property " + propBinding
                                + " = " + propValue);
                    }
                    entry.setValue(propValue);
                }

                // Binds the converted object from getValueAsObject, not the raw string, so its
                // type follows the entry's declared type.
                Util.jndiBind(ctx, prefix + entry.getName(), entry
                        .getValueAsObject());
            }

            // Bind resourceReferences
            ResourceReference[] refs = fromObj.getResourceReferences();
            for (int i = 0; i < refs.length; i++) {
                ResourceReference ref = refs[i];
                if (log.isDebugEnabled()) {
                    StringBuffer msg = new StringBuffer("ResourceReference:");
                    msg.append("\n  name=" + ref.getName());
                    msg.append("\n  type=" + ref.getType());
                    msg.append("\n  link=" + ref.getJndiName());
                    log.debug(msg.toString());
                }

                // Create a connectionFactory and bind it into ENC JNDI tree
                Object eis = createConnectionFactory(fromObj, ref);
                if (eis != null) {
                    if (log.isDebugEnabled()) {
                        log.debug("createJavaCompEnv(): eis=" + eis);
                    }
                    Util.jndiBind(ctx, prefix + ref.getName(), eis);
                    continue;
                }

                // Binding of a 'url' resource
                if (ref.isURLResource()) {
                    // The jndi-name holds the URL text itself; a malformed value raises
                    // InvalidNameException and aborts the whole environment.
                    try {
                        String jndiName = ref.getJndiName();
                        URL url = new URL(jndiName);
                        Util.jndiBind(ctx, prefix + ref.getName(), url);
                    } catch (MalformedURLException mux) {
                        throw new InvalidNameException(
                                "Unable to convert "
                                        + ref.getJndiName()
                                        + " into an URL : " + mux.getMessage());
                    }
                } else // Binding of a 'mail' resource
                if (ref.isMailResource() && ref.getJndiName() == null) {
                    //
                    // Java Mail Session
                    // - EAS builds its own based on the mail resource
                    // configuration.
                    //
                    MailResourceConf conf = ref.getMailResourceConf();
                    // The session is built only from the configured name, sender and host of the
                    // mail resource configuration.
                    MailSession mailSession = new MailSession(
                            conf.getName(), conf.getMailFrom(), conf
                                    .getMailHost());
                    Util.jndiBind(ctx, prefix + ref.getName(), mailSession);
                } else if (ref.isJMSResource()) {
                    // Container authorization is tested by comparing against the
                    // AUTHORIZATION_CONTAINER constant; any other value is passed on as false.
                    boolean isContainerAuth = ref.getAuthorization() == ResourceReference.AUTHORIZATION_CONTAINER;
                    TransactionManager txnManager = null;
                    // Only EJB components and WebApplication holders get a transaction manager
                    // here; any other holder passes null.
                    if (fromObj instanceof EjbComponent
                            || fromObj instanceof WebApplication) {
                        txnManager = getTransactionManager();
                    }
                    // A TopicConnectionFactory type gets a c instance, and every other JMS type
                    // gets a b instance, both built from the same five arguments.
                    if ("javax.jms.TopicConnectionFactory"
                            .equals(ref.getType())) {
                        Util
                                .jndiBind(
                                        ctx,
                                        prefix + ref.getName(),
                                        new c(
                                                ref.getJndiName(),
                                                txnManager,
                                                ref.getUsername(),
                                                ref.getPassword(),
                                                isContainerAuth));
                    } else {
                        Util.jndiBind(ctx, prefix + ref.getName(), new b(
                                ref.getJndiName(), txnManager, ref
                                        .getUsername(), ref.getPassword(),
                                isContainerAuth));
                    }
                } else if (ref.isJDBCResource()) {

                    if (log.isDebugEnabled()) {
                        log.debug("createJavaCompEnv: name=" + ref.getName()
                                + ", jndiname=" + ref.getJndiName());
                    }

                    boolean isContainerAuth = ref.getAuthorization() == ResourceReference.AUTHORIZATION_CONTAINER;

                    TransactionManager tm = null;
                    // For JDBC references the transaction manager is passed for EjbComponent and
                    // WebComponent holders; all others pass null.
                    if (fromObj instanceof EjbComponent
                            || fromObj instanceof WebComponent) {
                        tm = getTransactionManager();
                    }
                    Util.jndiBind(ctx, prefix + ref.getName(), new a(
                            ref.getJndiName(), // Connector name
                            tm, // TransactionManager
                            ref.getUsername(), // Authentication username
                            ref.getPassword(), // Authentication password
                            isContainerAuth));
                } else if ("javax.xml.registry.ConnectionFactory"
                        .equals(ref.getType())) {

                    try {
                        // A JAXR factory is created per reference. If creation fails, the stack
                        // trace is printed, nothing is bound under this name, and the loop goes on
                        // to the next reference.
                        ConnectionFactory factory = ConnectionFactory
                                .newInstance();
                        Util.jndiBind(ctx, prefix + ref.getName(), factory);

                    } catch (JAXRException e) {
                        e.printStackTrace();
                    }
                } else {
                    // assume it is a 'link-ref'
                    Util.jndiBind(ctx, prefix + ref.getName(),
                            new LinkRef(ref.getJndiName()));
                }
            }

            // Bind EjbReferences
            EjbReference[] ejbRefs = fromObj.getEjbReferences();
            for (int i = 0; i < ejbRefs.length; i++) {
                EjbReference ejbRef = ejbRefs[i];

                if (log.isDebugEnabled()) {
                    StringBuffer msg = new StringBuffer("EjbReference:");
                    msg.append("\n  name='" + ejbRef.getName() + "'");
                    msg.append("\n  link=" + ejbRef.getEjbLinkName());
                    msg
                            .append("\n  jndiName='" + ejbRef.getJndiName()
                                    + "'");
                    msg.append("\n  home=" + ejbRef.getHomeName());
                    msg.append("\n  remote=" + ejbRef.getRemoteName());
                    log.debug(msg.toString());
                }

                // Bind an 'ejb-local-ref'.
                if (ejbRef.isLocal()) {
                    // A local reference always links to the linked bean's local home name. Without
                    // an ejb-link it is logged and skipped, so the rest of the environment is
                    // still built.
                    EjbComponent bean = ejbRef.getEjbLinkValue();
                    if (bean == null) {
                        log
                                .error("ejb-local-ref: " + ejbRef.getName()
                                        + " has no ejb-link. Cannot bind.");
                    } else {
                        Util.jndiBind(ctx, prefix + ejbRef.getName(),
                                new LinkRef(bean.getLocalHomeJndiName()));
                    }
                } // Bind an 'ejb-ref'.
                else {
                    // Without a jndi-name the ejb-link is used
                    String jndiName = ejbRef.getJndiName();
                    // Both null and "" count as no jndi-name, and the linked bean's home name is
                    // then used; otherwise the explicit jndi-name wins.
                    if (jndiName == null || jndiName.equals("")) {
                        EjbComponent bean = ejbRef.getEjbLinkValue();
                        Util.jndiBind(ctx, prefix + ejbRef.getName(),
                                new LinkRef(bean.getHomeJndiName()));
                    } else {
                        Util.jndiBind(ctx, prefix + ejbRef.getName(),
                                new LinkRef(ejbRef.getJndiName()));
                    }
                }
            }

            // Bind WebServiceReferences
            WebServiceReference[] webServiceRefs = fromObj
                    .getWebServiceReferences();
            for (int i = 0; i < webServiceRefs.length; i++) {
                WebServiceReference ref = webServiceRefs[i];

                if (log.isDebugEnabled()) {
                    StringBuffer msg = new StringBuffer("WebServiceReference:");
                    msg.append("\n  service-ref-name='" + ref.getName() + "'");
                    msg.append("\n  service-interface='"
                            + ref.getServiceInterface() + "'");
                    log.debug(msg.toString());
                }
                String name = ref.getName();
                // Unnamed service references are skipped, so nothing is bound at the bare prefix.
                if (name == null || name.length() == 0) {
                    continue;
                }

                // The reference value is bound as returned, with no wrapping in a LinkRef.
                Object object = ref.getServiceReferenceValue();
                Util.jndiBind(ctx, prefix + name, object);
            }

            if (log.isDebugEnabled()) {
                log
                        .debug("Binding HandleDelegate --> /java:comp/HandleDelegate");
            }
            // Bound under java:comp rather than java:comp/env, and the same lazily created
            // delegate goes into every component's context.
            Util.jndiBind(ctx, "/java:comp/HandleDelegate",
                    getHandleDelegate());

            if (log.isDebugEnabled()) {
                log.debug("Binding ORB --> /java:comp/ORB");
            }
            Util.jndiBind(ctx, "/java:comp/ORB", getOrbService()
                    .getOrb());

            // EJB holders get no UserTransaction binding; every other holder type gets one.
            if (!(fromObj instanceof EjbComponent)) {
                if (log.isDebugEnabled()) {
                    log
                            .debug("Binding UserTransaction --> /java:comp/UserTransaction");
                }
                Util.jndiBind(ctx, "/java:comp/UserTransaction",
                        getUserTransaction(false));
            }

            return ctx;
        }

        /**
         * Uses double-checked creation with a lock on this NamingServiceImpl instance, so
         * concurrent first calls build one delegate. The ORB must be available at the first call.
         */
        HandleDelegate getHandleDelegate() {
            if (handleDelegate == null) {
                synchronized (this) {
                    if (handleDelegate == null) {
                        handleDelegate = new HandleDelegateImpl(
                                getOrbService().getOrb());
                    }
                }
            }
            return handleDelegate;
        }

        // -----------------------------------------------------------------
        // Create connection factory for ResourceAdapters
        // -----------------------------------------------------------------
        protected Object createConnectionFactory(JavaCompEntriesHolder holder,
                ResourceReference ref) throws NamingException {

            // Check if we have to create a resource connectionfactory
            if (!(holder instanceof EjbComponent)
                    && !(holder instanceof WebConApplication)) {
                return null;
            }

            // The jndiName on the res-ref selects the connector
            String providerName = ref.getJndiName();
            // A new key object per call identifies this single request, so the release in finally
            // matches exactly the service obtained here.
            Object providerKey = new Object();
            BeanContextServices requestor;
            Object eis = null;
            if(holder instanceof EjbComponent) {
                // The holder's container acts as the child asking its own bean context for the
                // service.
                requestor = ((J2EEComponent)holder).getJ2EEContainer();
            } else {
                requestor = ((WebConApplication)holder).getContainer();
            }
            BeanContextServices bcs = (BeanContextServices)requestor.getBeanContext();

            p svc = null;

            try {
                svc = (p) bcs.getService(
                    (J2EEContainer)requestor, 
                    providerKey, 
                    p.class, 
                    providerName, 
                    new BeanContextServiceRevokedListener() {
                        // Revocation is ignored, since the service is released before this method
                        // returns.
                        public void serviceRevoked(BeanContextServiceRevokedEvent bcsre) {
                        }
                    });
            } catch (TooManyListenersException _x) {
                // The service is not available at this time.
                log.error("Unable to get ConnectorPoolService due to TooManyListenersException", _x);
                // Returning null lets createJavaCompEnv fall through to the type-based branches
                // instead of failing.
                return null;
            }

            if (svc == null) {
                return null;
            }

            if (log.isDebugEnabled()) {
                log
                        .debug("createConnectionFactory: connectorPoolService="
                                + svc);
            }

            try {
                eis = svc.createConnectionFactory(ref);
                if (log.isDebugEnabled()) {
                    log.debug("createConnectionFactory() result=" + eis);
                }
            } catch (ResourceException e) {
                // The message names the component and the resource reference; the NamingException
                // thrown below gets this text but not the original exception as its cause.
                String msg = "Failed to create resource connection factory; <component-name="
                        + holder.getName()
                        + ", resource-ref-nam="
                        + ref.getName()
                        + ">, exception <type="
                        + e.getClass().getName()
                        + ", msg=" + e.getMessage();

                log.warn(msg, e);
                throw new NamingException(msg);
            } finally {
                // The service is released right away, also while the
                // connection factory is still in use.
                bcs.releaseService(requestor, providerKey, svc);
            }
            return eis;

        }

        public Iterator getCurrentServiceSelectors(
                BeanContextServices bcs, Class serviceClass) {
            // No selectors are offered, because getService ignores them.
            return new ArrayList().iterator();
        }

        /**
         * Every request, whatever its class or selector, gets this NamingServiceImpl instance
         * back.
         */
        public Object getService(BeanContextServices bcs, 
                Object requestor, Class serviceClass, Object serviceSelector) {
            
            // serviceClass and serviceSelector are ignored
            return this;
        }

        /**
         * Nothing is held per requester, so releasing needs no work.
         */
        public void releaseService(BeanContextServices bcs, Object requestor, Object service) {
        }
    }
}
