/*
 * Ties one EJB container together: install hangs the MOP under the container's bean context,
 * starts the cluster manager and installs the jars' components, and uninstall tears it down again.
 * Between the two it keeps registries of components, home meta-objects, session meta-objects and
 * exported remote objects, guarded by its own monitor. Each client call, from a remote proxy
 * through RemoteHandler, a local stub, a timer or another protocol, becomes an _anonymous__3 block
 * that finds the target meta-object, makes itself the thread's current block and lets the
 * meta-object handle it; txController's strategies fill in its transaction state.
 */
package com.obnefen.eas.ejb.a;

import com.obnefen.eas.api.container.NamingService;
import com.obnefen.eas.api.metamodel.EjbJar;
import com.obnefen.eas.api.metamodel.EjbOperation;
import com.obnefen.eas.api.metamodel.SecurityRole;
import com.obnefen.eas.api.service.J2EEManagementService;
import com.obnefen.eas.api.service.SecurityService;
import com.obnefen.eas.ejb.api.MOP;
import com.obnefen.eas.ejb.api.dFactory;
import com.obnefen.eas.ejb.container.ReflectiveEjbContainer;
import com.obnefen.eas.ejb.metamodel.EjbTimeoutOperation;
import com.obnefen.eas.ejb.metamodel.MOPEjbComponent;
import com.obnefen.eas.ejb.metamodel.MOPEjbEntityComponent;
import com.obnefen.eas.ejb.metamodel.MetaOperation;

import java.beans.beancontext.BeanContext;
import java.beans.beancontext.BeanContextChildSupport;
import java.beans.beancontext.BeanContextServices;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBException;
import javax.ejb.EnterpriseBean;
import javax.ejb.EntityContext;
import javax.ejb.MessageDrivenContext;
import javax.ejb.NoSuchObjectLocalException;
import javax.ejb.SessionContext;
import javax.ejb.Timer;
import javax.rmi.PortableRemoteObject;
import javax.security.auth.Subject;
import javax.transaction.Status;
import javax.transaction.Transaction;
import javax.transaction.UserTransaction;

import org.apache.log4j.Category;

/**
 * The meta-object protocol of one EJB container: it keeps the components, homes and session
 * objects of the container, makes the ids and stubs of EJB objects and runs every call made on them
 * as an invocation block through the object's meta-object.
 */
public class c extends BeanContextChildSupport implements MOP, LocalStubFactory.Dispatcher
{
    private static final Category log = Category.getInstance(c.class.getName());

    /**
     * The container kernlet this MOP belongs to.
     */
    public final ReflectiveEjbContainer ejbContainer;

    /**
     * The EJB jars deployed in the container.
     */
    final List ejbJars;

    /**
     * Transaction strategies and per-transaction registries.
     */
    public final com.obnefen.eas.ejb.a.a.a txController;

    /**
     * Created in install; it is null until then, so ids made before install carry cluster hash 0
     * (see clusterHash).
     */
    EjbClusterManager clusterManager;

    /**
     * Qualified name to component.
     */
    private final Map componentMap = new HashMap();

    /**
     * Home id to home meta-object.
     */
    private final Map homeMetaObjects = new HashMap();

    /**
     * Session (and stateless singleton) id to instance meta-object.
     */
    private final Map sessionMetaObjects = new HashMap();

    /**
     * Id to (remote interface to exported remote object) of the network stubs handed out.
     */
    private final Map remoteObjects = new HashMap();

    private final EjbMetaObjectFactory metaObjectFactory = new EjbMetaObjectFactory();

    private final LocalStubFactory localStubFactory = new LocalStubFactory();

    private final TimeoutTimer timer;

    private EntityContextImpl sharedEntityContext;

    private a_2 sharedSessionContext;

    /**
     * Counter for session instance ids, seeded with the current time in milliseconds and advanced
     * under the MOP's lock; seeded at 5000, the first two session ids get 5000 and 5001.
     */
    private long nextSessionId = System.currentTimeMillis();

    /**
     * Kept from install so uninstall can undo it; uninstall checks for null in case install never
     * got that far.
     */
    private A installer;

    public c(ReflectiveEjbContainer ejbContainer, List ejbJars)
    {
        this.ejbContainer = ejbContainer;
        this.ejbJars = ejbJars;
        this.txController = new com.obnefen.eas.ejb.a.a.a(this);
        // TimeoutTimer runs its tasks on one daemon thread named after the container; uninstall
        // shuts it down and so cancels every pending task.
        this.timer = new TimeoutTimer("EJB timeouts " + ejbContainer.getContainerName());
    }

    // ---------------------------------------------------------------- install

    /**
     * Installs the components of all deployed jars and starts them. Problems are logged; the
     * components that could be set up stay installed.
     */
    public void install() throws Exception
    {
        // The MOP is a child of the system container, so it can look up the server's services.
        ejbContainer.getBeanContext().add(this);

        // The cluster manager is made and initialised before the components are installed and
        // started only after install and postInstall have run; clusterHash reads its clusterHash
        // field from here on.
        clusterManager = new EjbClusterManager(ejbContainer.getServerBus(), this);
        clusterManager.init();

        installer = new A(this);
        installer.install();
        installer.postInstall();
        // Component errors do not make install throw; the installer counts them, they are reported
        // in one log entry, and the cluster manager is started anyway.
        if (installer.getErrorCount() > 0)
            log.error("Errors while installing EJB components in " + getContainerName() + ":\n" + installer.getErrorMessages());

        clusterManager.start();
    }

    /**
     * Removes the installed components and drops all objects of the container.
     */
    public void uninstall() throws Exception
    {
        // The try covers only the installer and the cluster manager; the finally block releases
        // the timer, the exported objects and the registries even when one of those throws, and
        // that exception still propagates afterwards.
        try
        {
            if (installer != null)
                installer.uninstall();
            if (clusterManager != null)
            {
                clusterManager.stop();
                clusterManager.destroy();
            }
        }
        finally
        {
            com.obnefen.eas.api.service.f timerService = getEjbTimerService();

            // The MOP removes itself as timer listener; a missing timer service is skipped.
            if (timerService != null)
                timerService.removeEjbTimerServiceListener(this);
            timer.shutdown();
            synchronized (this)
            {
                // Every exported remote object is unexported before the maps are cleared, so calls
                // on stubs handed out earlier no longer reach this container.
                for (Iterator i = remoteObjects.values().iterator(); i.hasNext();)
                    unexport((Map) i.next());
                remoteObjects.clear();
                sessionMetaObjects.clear();
                homeMetaObjects.clear();
                componentMap.clear();
            }
            ejbContainer.getBeanContext().remove(this);
        }
    }

    // ---------------------------------------------------------------- services

    public String getContainerName()
    {
        return ejbContainer.getContainerName();
    }

    /**
     * Returns the live map, not a copy; a change made by a caller changes the registry that
     * decodeEjbID resolves component names in.
     */
    public Map getComponentMap()
    {
        return componentMap;
    }

    public NamingService getNamingService()
    {
        return ejbContainer.getNamingService();
    }

    public com.obnefen.eas.api.service.a getComponentTransactionManager()
    {
        return ejbContainer.getComponentTransactionManager();
    }

    public com.obnefen.eas.api.service.f getEjbTimerService()
    {
        return ejbContainer.getEjbTimerService();
    }

    public J2EEManagementService getJ2EEManagementService()
    {
        return ejbContainer.getJ2EEManagementService();
    }

    public SecurityService getSecurityService()
    {
        // Null when the bean context offers no SecurityService; isSubjectInRole then falls back to
        // the role's own check.
        return (SecurityService) lookupService(SecurityService.class, null);
    }

    public UserTransaction getUserTransaction()
    {
        return getComponentTransactionManager().getUserTransaction();
    }

    public com.obnefen.eas.ejb.api.h getTimer()
    {
        return timer;
    }

    public dFactory getMetaObjectFactory()
    {
        return metaObjectFactory;
    }

    /**
     * Built on first use under the MOP's lock, so every caller gets the same EntityContextImpl.
     */
    public synchronized EntityContext getSharedEntityContext()
    {
        if (sharedEntityContext == null)
            sharedEntityContext = new EntityContextImpl(this);
        return sharedEntityContext;
    }

    public SessionContext getSharedSessionContext()
    {
        return sharedContext();
    }

    public MessageDrivenContext getSharedMessageDrivenContext()
    {
        return sharedContext();
    }

    /**
     * One a_2 answers both as SessionContext and as MessageDrivenContext; it is built lazily under
     * the lock and then shared by every session and message-driven instance, because it finds the
     * calling bean through the thread's invocation block.
     */
    private synchronized a_2 sharedContext()
    {
        if (sharedSessionContext == null)
            sharedSessionContext = new a_2(this);
        return sharedSessionContext;
    }

    /**
     * The inbound messaging provider (a resource adapter or the JMS switch) for a message-driven
     * bean, or null when the server has none for that provider name and messaging type.
     */
    public com.obnefen.eas.api.service.j getMessagingProvider(String providerName, Class messagingType)
    {
        return (com.obnefen.eas.api.service.j) lookupService(com.obnefen.eas.api.service.j.class,
            new Object[] { providerName, messagingType });
    }

    /**
     * Asks the parent bean context, which install sets by adding the MOP, for a service; an absent
     * service gives null. Any failure, including a call before install while getBeanContext still
     * returns null, is logged and also gives null, so callers must handle null.
     */
    private Object lookupService(Class serviceClass, Object selector)
    {
        try
        {
            BeanContextServices services = (BeanContextServices) getBeanContext();

            if (!services.hasService(serviceClass))
                return null;
            return services.getService(this, this, serviceClass, selector, this);
        }
        catch (Exception e)
        {
            log.error("Unable to look up " + serviceClass.getName(), e);
            return null;
        }
    }

    // ---------------------------------------------------------------- ids

    private int clusterHash()
    {
        // Gives 0 until install has created the cluster manager.
        return clusterManager != null ? clusterManager.clusterHash : 0;
    }

    public com.obnefen.eas.ejb.api.b createHomeID(MOPEjbComponent component)
    {
        return new EjbID(component, clusterHash());
    }

    public com.obnefen.eas.ejb.api.b createSessionInstanceID(MOPEjbComponent component)
    {
        long id;

        synchronized (this)
        {
            // Only the counter step is locked; the EjbID is built outside the lock.
            id = nextSessionId++;
        }
        return new EjbID(component, id, clusterHash());
    }

    public com.obnefen.eas.ejb.api.b createEntityInstanceID(MOPEjbEntityComponent component, Object primaryKey)
    {
        return new EjbID(component, primaryKey, clusterHash());
    }

    /**
     * The id an incoming request names, with its component resolved in this container.
     */
    public EjbID decodeEjbID(com.obnefen.eas.api.comm.d requestID)
    {
        // An EjbID object from this VM is returned as it is; any other request id is rebuilt from
        // its bytes with the container's class loader, and its component is then looked up by name
        // in componentMap.
        if (requestID instanceof EjbID)
            return (EjbID) requestID;

        EjbID id;

        try
        {
            id = EjbID.fromByteArray(requestID.toByteArray(), ejbContainer.getClassLoader());
        }
        catch (Exception e)
        {
            throw new EJBException("Unable to decode EJB id", e);
        }

        MOPEjbComponent component = (MOPEjbComponent) componentMap.get(id.getComponentName());

        // A name that is not installed here ends the call with EJBException instead of returning
        // an id without a component.
        if (component == null)
            throw new EJBException("No component " + id.getComponentName() + " in container " + getContainerName());
        id.setEjbComponent(component);
        return id;
    }

    /**
     * True when the operation the selector names runs in a transaction the container starts or
     * requires, so a message delivery to it must be transacted.
     */
    public boolean requiresTransaction(com.obnefen.eas.api.comm.d requestID, Object selector)
        throws NoSuchMethodException
    {
        EjbID id = decodeEjbID(requestID);
        // Passes false, as a local call does in _anonymous__3, so the lookup matches what a local
        // invocation of the selector would find; an unknown selector throws NoSuchMethodException.
        MetaOperation operation = id.getEjbComponent().lookupInstanceOperation((String) selector, false);

        if (operation == null)
            throw new NoSuchMethodException(selector + " on " + id.getComponentName());

        String attribute = operation.getTransactionAttribute();

        // Compared by identity with the EjbOperation constants: Required, RequiresNew and
        // Mandatory give true; Supports, NotSupported, Never and any other value give false.
        return attribute == EjbOperation.TX_ATTR_REQUIRED
            || attribute == EjbOperation.TX_ATTR_REQUIRES_NEW
            || attribute == EjbOperation.TX_ATTR_MANDATORY;
    }

    // ---------------------------------------------------------------- meta-objects

    public synchronized void registerHomeMetaObject(com.obnefen.eas.ejb.api.b id, com.obnefen.eas.ejb.api.e metaObject)
    {
        homeMetaObjects.put(id, metaObject);
    }

    public synchronized void registerSessionInstanceMetaObject(com.obnefen.eas.ejb.api.b id, com.obnefen.eas.ejb.api.f metaObject)
    {
        sessionMetaObjects.put(id, metaObject);
    }

    public void unregisterSessionInstanceMetaObject(com.obnefen.eas.ejb.api.b id)
    {
        Map exported;

        // Both maps are cleaned under the lock, but the remote objects are unexported only after
        // it is released.
        synchronized (this)
        {
            sessionMetaObjects.remove(id);
            exported = (Map) remoteObjects.remove(id);
        }
        if (exported != null)
            unexport(exported);
    }

    public synchronized com.obnefen.eas.ejb.api.f lookupSessionInstanceMetaObject(com.obnefen.eas.ejb.api.b id)
    {
        return (com.obnefen.eas.ejb.api.f) sessionMetaObjects.get(id);
    }

    public com.obnefen.eas.ejb.api.f lookupEntityInstanceMetaObject(com.obnefen.eas.ejb.api.b id, Transaction transaction)
    {
        return txController.lookupEntityInstanceMetaObject(id, transaction);
    }

    /**
     * The meta-object that receives a call on id, or null when the object does not exist.
     */
    com.obnefen.eas.ejb.api.d metaObjectFor(com.obnefen.eas.ejb.api.b id, Transaction callersTransaction) throws Exception
    {
        MOPEjbComponent component = id.getEjbComponent();

        // Home ids are looked up directly; a missing home gives null, which invoke reports as a
        // missing object.
        if (id.isHomeID())
            return (com.obnefen.eas.ejb.api.d) homeMetaObjects.get(id);

        // Message deliveries are received by the component's home meta-object.
        if (component.isMessageDrivenComponent())
            return (com.obnefen.eas.ejb.api.d) homeMetaObjects.get(createHomeID(component));

        // A session object exists only while registered, so an id that was unregistered gives
        // null.
        if (component.isSessionComponent())
            return lookupSessionInstanceMetaObject(id);

        // An entity already in use in the caller's transaction is reached through that
        // transaction's registry; otherwise the factory makes a fresh meta-object for the call.
        com.obnefen.eas.ejb.api.f metaObject = lookupEntityInstanceMetaObject(id, callersTransaction);

        if (metaObject == null)
            metaObject = metaObjectFactory.createInstanceMetaObject(component);
        return metaObject;
    }

    // ---------------------------------------------------------------- stubs

    /**
     * A network stub for the object: a remote object implementing the remote interface, exported
     * through RMI-IIOP, whose calls come back to this container.
     */
    public Object createStub(com.obnefen.eas.ejb.api.b id, Class remoteInterface) throws Exception
    {
        Remote remote;

        // Lookup, proxy creation and export all run under the lock, so an id and remote interface
        // pair is exported at most once; a second call with the same pair reuses the stored proxy
        // and only makes a new stub for it.
        synchronized (this)
        {
            Map byInterface = (Map) remoteObjects.get(id);

            if (byInterface == null)
            {
                byInterface = new HashMap();
                remoteObjects.put(id, byInterface);
            }
            remote = (Remote) byInterface.get(remoteInterface);
            if (remote == null)
            {
                remote = (Remote) Proxy.newProxyInstance(remoteInterface.getClassLoader(),
                    new Class[] { remoteInterface }, new RemoteHandler(id, remoteInterface));
                PortableRemoteObject.exportObject(remote);
                byInterface.put(remoteInterface, remote);
            }
        }
        return PortableRemoteObject.toStub(remote);
    }

    /**
     * The stub peers use to reach a clustered home. It is a network stub of this server's home;
     * load balancing over the cluster is done by the ORB's clustering interceptor.
     */
    public Object createHomeClusterStub(MOPEjbComponent component) throws Exception
    {
        // Made exactly as createStub makes any stub, from the home id and the home interface.
        return createStub(createHomeID(component), component.getHomeInterfaceClass());
    }

    public Object createLocalStub(com.obnefen.eas.ejb.api.b id, Class localInterface, Transaction transaction) throws Exception
    {
        // This MOP is passed to the factory as the dispatcher of the stub, and the transaction
        // goes into the stub with the id.
        return localStubFactory.createStub(localInterface, id, transaction, this);
    }

    private static void unexport(Map byInterface)
    {
        for (Iterator i = byInterface.values().iterator(); i.hasNext();)
        {
            try
            {
                // An object that is already unexported is logged at debug level and the loop goes
                // on with the rest.
                PortableRemoteObject.unexportObject((Remote) i.next());
            }
            catch (NoSuchObjectException e)
            {
                if (log.isDebugEnabled())
                    log.debug("already unexported", e);
            }
        }
    }

    /**
     * Receives the calls made on an exported remote object.
     */
    class RemoteHandler implements InvocationHandler
    {
        final com.obnefen.eas.ejb.api.b id;
        final Class remoteInterface;

        RemoteHandler(com.obnefen.eas.ejb.api.b id, Class remoteInterface)
        {
            this.id = id;
            this.remoteInterface = remoteInterface;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
        {
            // Methods of Object are answered here without a container call: equals is identity of
            // proxies, hashCode is the id's hash, and toString names the id.
            if (method.getDeclaringClass() == Object.class)
            {
                String name = method.getName();

                if (name.equals("equals"))
                    return Boolean.valueOf(proxy == args[0]);
                if (name.equals("hashCode"))
                    return Integer.valueOf(id.hashCode());
                return "RemoteObject[" + id + "]";
            }

            try
            {
                // The method becomes its selector string, interned so equal selectors share one
                // instance, and the call runs as a remote (not local) invocation.
                return c.this.invoke(id, com.obnefen.util.d.createMethodSelector(method).intern(), args, false);
            }
            catch (Throwable t)
            {
                // Unchecked throwables, RemoteExceptions and checked exceptions the interface
                // method declares pass through unchanged; any other checked exception is wrapped
                // in RemoteException, because a proxy that throws an undeclared checked exception
                // makes the caller see UndeclaredThrowableException instead.
                if (t instanceof RuntimeException || t instanceof Error || t instanceof RemoteException)
                    throw t;
                Class[] declared = method.getExceptionTypes();

                for (int i = 0; i < declared.length; i++)
                    if (declared[i].isInstance(t))
                        throw t;
                throw new RemoteException("Call " + method.getName() + " on " + id + " failed", t);
            }
        }
    }

    // ---------------------------------------------------------------- invocation

    /**
     * An invocation block for a call that reaches the container through another protocol; the
     * caller runs it with its arguments.
     */
    public com.obnefen.eas.api.comm.b createInvocationBlock(com.obnefen.eas.api.comm.d requestID, String selector)
    {
        // The block is remote (local is false); the caller runs invoke and must then call
        // finishedMarshallingReturnValue to restore the thread's previous blocks.
        return new _anonymous__3(decodeEjbID(requestID), selector, false);
    }

    /**
     * Calls made on local stubs.
     */
    public Object invoke(b stub, String selector, Object[] args) throws Throwable
    {
        // Calls on local stubs run as local invocations, which selects local exception types such
        // as NoSuchObjectLocalException.
        return invoke(stub.ejbid, selector, args, true);
    }

    /**
     * Runs a client call on the object id names and returns its result, or throws the exception it
     * ended with.
     */
    Object invoke(com.obnefen.eas.ejb.api.b id, String selector, Object[] args, boolean local) throws Throwable
    {
        _anonymous__3 invocation = new _anonymous__3(id, selector, local);

        try
        {
            return invocation.invoke(args);
        }
        finally
        {
            // Runs even when invoke throws, so the thread's previous invocation blocks are
            // restored after every call, nested calls included.
            invocation.finishedMarshallingReturnValue();
        }
    }

    public com.obnefen.eas.ejb.api.c invokeCallback(MOPEjbComponent component, com.obnefen.eas.ejb.api.b id, Object instance,
        MetaOperation operation, Object[] arguments)
    {
        // Callbacks skip metaObjectFor and the transaction lookup: the block carries the given
        // instance and arguments and runs the operation directly.
        _anonymous__3 invocation = new _anonymous__3(component, id, operation);

        invocation.setInstance((EnterpriseBean) instance);
        invocation.arguments = arguments;

        Object previous = com.obnefen.eas.ejb.api.c.currentEjbInvocationBlock.get();

        // The previous block is saved and put back in finally, so a callback made inside a running
        // call leaves that call's block current afterwards.
        com.obnefen.eas.ejb.api.c.currentEjbInvocationBlock.set(invocation);
        try
        {
            operation.invoke(invocation);
        }
        catch (RuntimeException e)
        {
            // A RuntimeException is recorded on the block, not thrown; the caller reads it from
            // the returned block.
            invocation.setSystemException(e);
        }
        finally
        {
            com.obnefen.eas.ejb.api.c.currentEjbInvocationBlock.set(previous);
        }
        return invocation;
    }

    public void ejbTimeout(com.obnefen.eas.ejb.api.b id, Timer timer)
    {
        try
        {
            // A timeout runs as a local call with the Timer as its only argument; any failure is
            // only logged, so the timer service never sees it.
            invoke(id, EjbTimeoutOperation.SELECTOR, new Object[] { timer }, true);
        }
        catch (Throwable t)
        {
            log.error("ejbTimeout failed for " + id, t);
        }
    }

    /**
     * One call on an EJB object or home: the target, the operation and arguments, the result and
     * exceptions, and the transaction and security state the call runs in.
     */
    public class _anonymous__3 implements com.obnefen.eas.ejb.api.c, com.obnefen.eas.api.comm.b
    {
        com.obnefen.eas.ejb.api.b ejbID;
        final MOPEjbComponent ejbComponent;
        final String selector;
        final boolean local;
        MetaOperation operation;
        com.obnefen.eas.ejb.api.d metaObject;

        /**
         * An empty argument array until invoke or invokeCallback supplies arguments; invoke keeps
         * it when it is passed null.
         */
        Object[] arguments = MetaOperation.NULL_ARG;
        Object result;
        Throwable userException;
        Throwable systemException;
        EnterpriseBean instance;

        /**
         * callersTransaction is the thread's transaction when the call arrived; the transaction
         * strategies read it and set transaction and newTransaction, which
         * completeWithoutTransaction and the CMP cache lookup use later.
         */
        Transaction callersTransaction;
        Transaction transaction;
        Transaction oldTransaction;
        boolean newTransaction;
        boolean inPostCreate;

        Subject authenticatedSubject;
        Subject runAsSubject;

        /**
         * Blocks that were current before this call, restored by finishedMarshallingReturnValue.
         */
        private Object previousBlock;
        private Object previousCommBlock;

        /**
         * A client call on the object id names, to the operation selector names.
         */
        public _anonymous__3(com.obnefen.eas.ejb.api.b id, String selector, boolean local)
        {
            this.ejbID = id;
            this.ejbComponent = id.getEjbComponent();
            this.selector = selector;
            this.local = local;
            // Home ids look in the home operations and other ids in the instance operations, with
            // the flag set to !local; a null result is not an error yet, because invoke reports
            // it.
            this.operation = id.isHomeID()
                ? (MetaOperation) ejbComponent.lookupHomeOperation(selector, !local)
                : (MetaOperation) ejbComponent.lookupInstanceOperation(selector, !local);
        }

        /**
         * A container callback run directly on an instance.
         */
        _anonymous__3(MOPEjbComponent component, com.obnefen.eas.ejb.api.b id, MetaOperation operation)
        {
            this.ejbID = id;
            this.ejbComponent = component;
            this.selector = operation.getSelector();
            this.local = true;
            this.operation = operation;
        }

        /**
         * Runs the call through the object's meta-object and returns its result; a failed call
         * throws its exception.
         */
        public Object invoke(Object[] args) throws Throwable
        {
            if (args != null)
                arguments = args;

            if (operation == null)
            {
                String msg = "No operation " + selector + " on " + ejbComponent.getName();

                // Local calls get EJB-style exceptions and remote calls RemoteException types; the
                // same choice is made for a missing object below.
                throw local ? (Throwable) new EJBException(msg) : new RemoteException(msg);
            }

            com.obnefen.eas.api.service.a tm = getComponentTransactionManager();

            // Read before the meta-object is chosen, because metaObjectFor finds entity
            // meta-objects per transaction.
            callersTransaction = tm.getTransaction();
            metaObject = metaObjectFor(ejbID, callersTransaction);
            if (metaObject == null)
            {
                String msg = "No such object: " + ejbID;

                throw local ? (Throwable) new NoSuchObjectLocalException(msg) : new NoSuchObjectException(msg);
            }

            // Blocks are installed only once a meta-object exists; finishedMarshallingReturnValue
            // relies on a non-null metaObject to know they were set.
            previousBlock = com.obnefen.eas.ejb.api.c.currentEjbInvocationBlock.get();
            previousCommBlock = com.obnefen.eas.api.comm.b.currentInvocationBlock.get();
            com.obnefen.eas.ejb.api.c.currentEjbInvocationBlock.set(this);
            com.obnefen.eas.api.comm.b.currentInvocationBlock.set(this);

            long start = System.currentTimeMillis();

            try
            {
                // completeWithoutTransaction runs only if handleInvocation returns normally; a
                // RuntimeException from either step is recorded as the system exception instead of
                // being thrown here.
                metaObject.handleInvocation(this);
                completeWithoutTransaction();
            }
            catch (RuntimeException e)
            {
                setSystemException(e);
            }
            // Statistics get the elapsed milliseconds and both exceptions. A system exception is
            // thrown ahead of a user exception: with both set the caller sees the system one, and
            // with neither the result is returned.
            operation.updateStatistics(System.currentTimeMillis() - start, userException, systemException);

            if (systemException != null)
                throw systemException;
            if (userException != null)
                throw userException;
            return result;
        }

        /**
         * An entity instance used outside any transaction is stored and passivated right after the
         * call, as its transaction would have done.
         */
        private void completeWithoutTransaction() throws RuntimeException
        {
            // Only an l meta-object whose call ran without a transaction qualifies; a call in a
            // transaction is left to that transaction's completion.
            if (transaction != null || !(metaObject instanceof l))
                return;

            l entity = (l) metaObject;
            Object bean = entity.getBaselevelInstance();

            if (bean == null)
                return;
            try
            {
                // beforeCompletion is told whether the call failed, then afterCompletion gets
                // STATUS_ROLLEDBACK for a failed call and STATUS_COMMITTED otherwise.
                entity.getLifeCycleFacet().beforeCompletion(ejbID, entity, bean, failed());
                entity.getLifeCycleFacet().afterCompletion(ejbID, entity, bean,
                    failed() ? Status.STATUS_ROLLEDBACK : Status.STATUS_COMMITTED);
            }
            catch (RuntimeException e)
            {
                // RuntimeExceptions propagate so that invoke records them; any other throwable
                // becomes an EJBException system exception with that throwable as its cause.
                throw e;
            }
            catch (Throwable t)
            {
                setSystemException(new EJBException("Unable to complete " + ejbID), t);
            }
        }

        /**
         * Restores the invocation blocks that were current before this call.
         */
        public void finishedMarshallingReturnValue()
        {
            // A null metaObject means invoke stopped before installing this block, so there is
            // nothing to restore.
            if (metaObject == null)
                return;
            com.obnefen.eas.ejb.api.c.currentEjbInvocationBlock.set(previousBlock);
            com.obnefen.eas.api.comm.b.currentInvocationBlock.set(previousCommBlock);
        }

        /**
         * Runs the operation; this is the action run under a run-as identity.
         */
        public Object run()
        {
            // The return value is always null; the call's result is kept on the block through
            // setResult.
            operation.invoke(this);
            return null;
        }

        public MOP getMOP()
        {
            return c.this;
        }

        public MOPEjbComponent getEjbComponent()
        {
            return ejbComponent;
        }

        public com.obnefen.eas.ejb.api.b getEjbID()
        {
            return ejbID;
        }

        public void setEjbID(com.obnefen.eas.ejb.api.b id)
        {
            this.ejbID = id;
        }

        public MetaOperation getEjbOperation()
        {
            return operation;
        }

        public com.obnefen.eas.ejb.api.d getMetaObject()
        {
            return metaObject;
        }

        /**
         * Resources opened by a bean are kept under its instance.
         */
        public Object getInstanceKey()
        {
            // Falls back to the id when no instance is bound to the call.
            return instance != null ? (Object) instance : ejbID;
        }

        public EnterpriseBean getInstance()
        {
            return instance;
        }

        public void setInstance(EnterpriseBean instance)
        {
            this.instance = instance;
        }

        public Object[] getArguments()
        {
            return arguments;
        }

        public Object getResult()
        {
            return result;
        }

        public void setResult(Object result)
        {
            this.result = result;
        }

        public boolean failed()
        {
            return userException != null || systemException != null;
        }

        public Throwable getUserException()
        {
            return userException;
        }

        public void setUserException(Throwable t)
        {
            userException = t;
        }

        public Throwable getSystemException()
        {
            return systemException;
        }

        public void setSystemException(Throwable t)
        {
            systemException = t;
        }

        public void setSystemException(Throwable t, Throwable cause)
        {
            // The cause is attached only when t has none and is not t itself; initCause throws
            // IllegalStateException when t's cause was already fixed, for example by a constructor
            // given a null cause, and that is ignored. The cause is logged at debug level, and t
            // replaces any earlier system exception.
            if (cause != null && t.getCause() == null && t != cause)
            {
                try
                {
                    t.initCause(cause);
                }
                catch (IllegalStateException alreadySet)
                {
                }
            }
            if (cause != null)
                log.debug("system exception in " + selector, cause);
            systemException = t;
        }

        public boolean isLocalInvocation()
        {
            return local;
        }

        public boolean isRemoteInvocation()
        {
            return !local;
        }

        public boolean isInPostCreateMethod()
        {
            return inPostCreate;
        }

        public void setInPostCreateMethod(boolean inPostCreate)
        {
            this.inPostCreate = inPostCreate;
        }

        public Transaction getTransaction()
        {
            return transaction;
        }

        public void setTransaction(Transaction transaction)
        {
            this.transaction = transaction;
        }

        public Transaction getCallersTransaction()
        {
            return callersTransaction;
        }

        public Transaction getOldTransaction()
        {
            return oldTransaction;
        }

        public void setOldTransaction(Transaction transaction)
        {
            this.oldTransaction = transaction;
        }

        public boolean isNewTransaction()
        {
            return newTransaction;
        }

        public void setIsNewTransaction(boolean isNew)
        {
            this.newTransaction = isNew;
        }

        public Subject getRunAsSubject()
        {
            return runAsSubject;
        }

        public void setRunAsSubject(Subject subject)
        {
            this.runAsSubject = subject;
        }

        public void setAuthenticatedSubject(Subject subject)
        {
            this.authenticatedSubject = subject;
        }

        /**
         * The first principal of the caller's subject.
         */
        public Principal getCallerPrincipal()
        {
            // Subject principals form a set, so the first one is the first in its iteration order;
            // a subject without principals is refused just like a missing one.
            if (authenticatedSubject == null || authenticatedSubject.getPrincipals().isEmpty())
                throw new IllegalStateException("No authenticated caller");
            return (Principal) authenticatedSubject.getPrincipals().iterator().next();
        }

        /**
         * True if the caller is in the security role of the component's jar with that name.
         */
        public boolean isCallerInRole(String roleName)
        {
            if (authenticatedSubject == null)
                return false;

            // Roles come from the jar that owns the component, selected as model elements of type
            // b; the first role whose name matches decides, and an unknown name gives false.
            SecurityRole[] roles = (SecurityRole[]) ((EjbJar) ejbComponent.getOwner()).selectModelElements(
                new com.obnefen.eas.api.metamodel.TypePredicate(com.obnefen.eas.ejb.metamodel.b.class),
                new SecurityRole[0]);

            for (int i = 0; i < roles.length; i++)
                if (roleName.equals(roles[i].getName()))
                    return isSubjectInRole(authenticatedSubject, (com.obnefen.eas.ejb.metamodel.b) roles[i]);
            return false;
        }

        public boolean isSubjectInRole(Subject subject, com.obnefen.eas.ejb.metamodel.b role)
        {
            SecurityService securityService = getSecurityService();

            // The security service decides when it exists and there is a subject; otherwise the
            // role itself is asked, with a subject that may be null.
            if (securityService != null && subject != null)
                return com.obnefen.eas.security.SecurityContext.isSubjectInRole(securityService, subject, role);
            return role.isSubjectInRole(subject);
        }

        public com.obnefen.eas.ejb.api.a getCMPCache()
        {
            // txController gives null when transaction is null, so a call outside a transaction
            // has no CMP cache; the same holds for the batch update manager below.
            return txController.getCMPCache(transaction);
        }

        public com.obnefen.eas.api.cmp.BatchUpdateManager getBatchUpdateManager()
        {
            return txController.getBatchUpdateManager(transaction);
        }

        public String toString()
        {
            return "Invocation[" + selector + " on " + ejbID + "]";
        }
    }
}
