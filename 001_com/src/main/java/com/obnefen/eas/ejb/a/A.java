/*
 * Installs and uninstalls the EJB components of a container's deployed jars, recording failures in
 * a shared error collection and carrying on rather than stopping. install() runs in fixed phases.
 * It first resets the errors. It then replaces each component's parsed operations with typed meta
 * operations chosen by component kind, each with a transaction strategy. After that it creates
 * each java:comp/env and inits the component, creates tables flagged for creation on deploy, binds
 * homes in JNDI and installs EJB-backed web services. Message-driven registrations are queued and
 * only run when postInstall() is called, and uninstall() revokes them and unbinds the homes.
 */
package com.obnefen.eas.ejb.a;

import com.obnefen.eas.api.cmp.JXTableRelationRep;
import com.obnefen.eas.api.cmp.TableLayout;
import com.obnefen.eas.api.cmp.TableManager;
import com.obnefen.eas.api.comm.bFactory;
import com.obnefen.eas.api.container.NamingService;
import com.obnefen.eas.api.metamodel.CMPField;
import com.obnefen.eas.api.metamodel.EjbCmpEntityComponent;
import com.obnefen.eas.api.metamodel.EjbComponent;
import com.obnefen.eas.api.metamodel.EjbJar;
import com.obnefen.eas.api.metamodel.EjbMessageDrivenComponent;
import com.obnefen.eas.api.metamodel.EjbOperation;
import com.obnefen.eas.api.metamodel.EjbRelation;
import com.obnefen.eas.api.metamodel.EjbRelationshipRole;
import com.obnefen.eas.api.metamodel.EjbSessionComponent;
import com.obnefen.eas.api.metamodel.EmptyMetaModelVisitor;
import com.obnefen.eas.api.metamodel.MessageDestination;
import com.obnefen.eas.api.metamodel.ModelElement;
import com.obnefen.eas.api.metamodel.Namespace;
import com.obnefen.eas.api.metamodel.PortComponent;
import com.obnefen.eas.api.metamodel.Predicate;
import com.obnefen.eas.api.metamodel.Query;
import com.obnefen.eas.api.metamodel.TypePredicate;
import com.obnefen.eas.api.metamodel.WebService;
import com.obnefen.eas.api.metamodel.WebServiceEjbReference;
import com.obnefen.eas.ejb.metamodel.B;
import com.obnefen.eas.ejb.metamodel.C;
import com.obnefen.eas.ejb.metamodel.D;
import com.obnefen.eas.ejb.metamodel.F;
import com.obnefen.eas.ejb.metamodel.G;
import com.obnefen.eas.ejb.metamodel.H;
import com.obnefen.eas.ejb.metamodel.I;
import com.obnefen.eas.ejb.metamodel.J;
import com.obnefen.eas.ejb.metamodel.MOPEjbComponent;
import com.obnefen.eas.ejb.metamodel.N;
import com.obnefen.eas.ejb.metamodel.P;
import com.obnefen.eas.ejb.metamodel.R;
import com.obnefen.eas.ejb.metamodel.S;
import com.obnefen.eas.ejb.metamodel.T;
import com.obnefen.eas.ejb.metamodel.U;
import com.obnefen.eas.ejb.metamodel.V;
import com.obnefen.eas.ejb.metamodel.W;
import com.obnefen.eas.ejb.metamodel.Y;
import com.obnefen.eas.ejb.metamodel.Z;
import com.obnefen.eas.ejb.metamodel.ab;
import com.obnefen.eas.ejb.metamodel.bb;
import com.obnefen.eas.ejb.metamodel.cb;
import com.obnefen.eas.ejb.metamodel.db;
import com.obnefen.eas.ejb.metamodel.IsIdenticalOperation;
import com.obnefen.eas.ejb.metamodel.fb;
import com.obnefen.eas.ejb.metamodel.gb;
import com.obnefen.eas.ejb.metamodel.ReflectiveEjbOperation;
import com.obnefen.eas.ejb.metamodel.jb;
import com.obnefen.eas.ejb.metamodel.kb;
import com.obnefen.eas.ejb.metamodel.StatelessSessionComponent;
import com.obnefen.eas.ejb.metamodel.StatefulSessionComponent;
import com.obnefen.eas.ejb.metamodel.nb;
import com.obnefen.eas.ejb.metamodel.pb;
import com.obnefen.eas.ejb.metamodel.qb;
import com.obnefen.eas.ejb.metamodel.rb;
import com.obnefen.eas.ejb.metamodel.sb;
import com.obnefen.eas.ejb.metamodel.tb;
import com.obnefen.eas.ejb.metamodel.ub;
import com.obnefen.eas.naming.protocol.java.javaURLContextFactory;
import com.obnefen.eas.util.Util;
import com.obnefen.util.b.a;

import java.beans.beancontext.BeanContextServices;
import java.lang.reflect.Method;
import java.rmi.Remote;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.naming.Context;

import org.apache.log4j.Category;

class A {
  /**
   * Logger for this class, resolved once in the static block from the Class object cached in
   * ownClass.
   */
  static final Category log;
  static {
    // The Class is looked up by name on first use and cached in ownClass; a missing class becomes
    // NoClassDefFoundError. The other static Class fields below are filled the same way.
    Class ownClass1 = A.ownClass;
    if (ownClass1 == null)
      try {
        ownClass1 = ownClass = Class.forName("com.obnefen.eas.ejb.a.A");
      } catch (ClassNotFoundException ex) {
        throw new NoClassDefFoundError(ex.getMessage());
      }
    log = Category.getInstance(ownClass1);
  }
  
  /**
   * Owning container object; supplies the naming service, class loaders, stub factories,
   * transaction controller and the jar list that every phase iterates.
   */
  final c mop;
  /**
   * Read from mop once at construction and used to create java:comp/env contexts and to bind and
   * unbind homes.
   */
  NamingService namingService;
  /**
   * Collects the messages and causes passed to error(); reset() replaces it with an empty
   * collection at the start of install() and uninstall(), so counts cover only the latest run.
   */
  com.obnefen.util.a_2 errorMessages;
  /**
   * Runnables queued during install(), one per message-driven bean that found a messaging
   * provider; they run in insertion order, and only when postInstall() is called.
   */
  List postInstall = new ArrayList();
  
  /**
   * Registrations made by the postInstall runnables. uninstall() revokes each one; the cast there
   * assumes every entry is a com.obnefen.eas.api.service.k.
   */
  protected List terminators = new ArrayList();
  
  /**
   * mop must be non-null; the naming service is taken from it here only, so a later change on mop
   * is not seen by this installer.
   */
  A(c mop) {
    this.mop = mop;
    this.namingService = mop.getNamingService();
  }
  
  /**
   * Called after install(); runs every queued runnable, each of which registers a message-driven
   * bean and adds its registration to terminators. The list is not cleared, so a second call runs
   * the same queue again.
   */
  public void postInstall() {
    // Done before the queued registrations, so the timer listener is in place before any
    // message-driven bean is registered.
    mop.getEjbTimerService().addEjbTimerServiceListener(mop);
    for (int i = 0; i < postInstall.size(); i++) {
      ((Runnable) postInstall.get(i)).run();
    }
  }
  
  private void reset() {
    errorMessages = new com.obnefen.util.a_2();
  }
  
  /**
   * Valid only after install() or uninstall() has called reset(); before that errorMessages is
   * null.
   */
  int getErrorCount() {
    return errorMessages.getErrorCount();
  }
  
  String getErrorMessages() {
    return errorMessages.getMessage();
  }
  
  /**
   * Records the failure for getErrorMessages() and also logs it at warn level; callers such as the
   * "Unmatched operation" checks pass null for ex.
   */
  void error(String errorMessage, Throwable ex) {
    errorMessages.add(errorMessage, ex);
    log.warn(errorMessage, ex);
  }
  
  void install() {
    // Drops errors from any earlier run so the count reflects this install only.
    reset();
    MOPEjbComponent[] components = getComponents();
    // Saved so both the setup loop and the init loop can put the caller's context class loader
    // back.
    ClassLoader prevThreadLoader = Thread.currentThread().getContextClassLoader();
    try {
      // Setup runs with the container's class loader as context loader; the finally block restores
      // the saved loader even when a setup step throws.
      Thread.currentThread().setContextClassLoader(mop.ejbContainer.getClassLoader());
      for (int i = 0; i < components.length; i++) {
        MOPEjbComponent component = components[i];
        // The operations are taken off the component first; each setup method then adds typed meta
        // operations back through copyOperationProperties, so the component ends up holding those
        // in place of the parsed ones.
        EjbOperation[] operations = fetchAndRemoveOperations(component);
        setupCommonFeatures(component);
        // Entities get the shared entity operations, then CMP or BMP specifics; sessions get the
        // shared session operations, then stateless or stateful specifics; message-driven beans
        // get their own setup. A component of none of these kinds gets only the common features.
        if (component.isEntityComponent()) {
          setupEntityComponent(((com.obnefen.eas.ejb.metamodel.MOPEjbEntityComponent) component), operations);
          if (((com.obnefen.eas.ejb.metamodel.MOPEjbEntityComponent) component).isContainerManagedPersistence())
            setupCmpEntityComponent(((com.obnefen.eas.ejb.metamodel.CMPEntityComponent) component), operations);
          else
            setupBmpEntityComponent(((com.obnefen.eas.ejb.metamodel.i) component), operations);
        } else if (component.isSessionComponent()) {
          setupSessionComponent(((Z) component), operations);
          if (((Z) component).isStateless())
            setupStatelessSessionComponent(((StatelessSessionComponent) component));
          else
            setupStatefulSessionComponent(((StatefulSessionComponent) component));
        } else if (component.isMessageDrivenComponent())
          setupMDBComponent(((com.obnefen.eas.ejb.metamodel.j) component), operations);
      }
    } finally {
      Thread.currentThread().setContextClassLoader(prevThreadLoader);
    }
    // The second pass starts only after every component has gone through setup.
    for (int i = 0; i < components.length; i++) {
      MOPEjbComponent component = components[i];
      // java:comp/env is created for every component, including one whose setup recorded errors.
      createJavaCompEnv(component);
      // The java:comp context and the context class loader are switched to the component's own for
      // init() and restored in finally; an init failure is recorded and the loop moves on to the
      // next component.
      Context prevContext = javaURLContextFactory.getJavaCompContext();
      try {
        javaURLContextFactory.setJavaCompContext(component.getJavaCompContext());
        Thread.currentThread().setContextClassLoader(component.getImplementationClass().getClassLoader());
        component.init();
      } catch (Throwable ex) {
        error((new StringBuffer()).append("Unable to init Component specific pools for component <ejb-name=").append(component.getName()).append(", impl-class=").append(component.getImplementationClass().getName()).append(">").toString(), ex);
      } finally {
        javaURLContextFactory.setJavaCompContext(prevContext);
        Thread.currentThread().setContextClassLoader(prevThreadLoader);
      }
    }
    // create the tables marked for creation on deploy
    for (Iterator ejbJars = mop.ejbJars.iterator(); ejbJars.hasNext(); (new EmptyMetaModelVisitor() {
      // Visits every table layout of each jar; only layouts flagged create-on-deploy lead to a
      // createTable call.
      public void visit(TableLayout tableLayout) {
        if (tableLayout.getCreateOnDeploy()) {
          Namespace owner = tableLayout.getOwner();
          EjbCmpEntityComponent entityComponent;
          // A table owned by an entity uses that entity's java:comp context, one owned by a
          // relation uses the context of its first role's source. Any other owner is logged as an
          // error and skipped without entering the error count.
          if (owner instanceof EjbCmpEntityComponent) {
            entityComponent = (EjbCmpEntityComponent) owner;
          } else if (owner instanceof JXTableRelationRep) {
            JXTableRelationRep rel = (JXTableRelationRep) owner;
            // Index 0 is the relation's first role, so the relation must have at least one role.
            entityComponent = rel.getRelation().getEjbRelationshipRoles()[0].getRoleSource();
          } else {
            log.error((new StringBuffer()).append("Unexpected owner: ").append(owner).toString());
            return;
          }
          Context prevContext = javaURLContextFactory.getJavaCompContext();
          // The owner's context is installed while createTable runs and the previous context is
          // restored in finally, even when creation fails.
          javaURLContextFactory.setJavaCompContext(((com.obnefen.eas.ejb.metamodel.CMPEntityComponent) entityComponent).getJavaCompContext());
          try {
            ((TableManager) tableLayout).createTable();
          } catch (Exception ex) {
            // A failed table is recorded and the visitor continues with the remaining layouts.
            error((new StringBuffer()).append("Failure creating table ").append(tableLayout.getName()).toString(), ex);
          } finally {
            javaURLContextFactory.setJavaCompContext(prevContext);
          }
        }
      }
    }).applyTo((EjbJar) ejbJars.next()));
    // Homes are published only after init has run for every component.
    for (int i = 0; i < components.length; i++) publishHomeInGlobalJNDI(components[i]);
    
    // Web services come last, after the homes are bound.
    installWebServices();
  }
  
  /**
   * Looks up the web-service installer from the bean context. Then, for each jar, it pairs every
   * session component with each port component whose implementation bean reference is an EJB link
   * naming it. If the lookup throws, one error is recorded and no web service is installed.
   */
  private void installWebServices()
  {
    com.obnefen.eas.api.service.h webServiceInstaller = null;
    
    BeanContextServices beanContext = (BeanContextServices) mop.getBeanContext();
    try
    {
      // The installer interface's Class is resolved by name once and cached in the static
      // ejbWebServiceInstallerClass.
      Class ejbWebServiceInstallerClass1 = ejbWebServiceInstallerClass;
      if (ejbWebServiceInstallerClass1 == null) try { ejbWebServiceInstallerClass1 = ejbWebServiceInstallerClass = Class.forName("com.obnefen.eas.api.service.h"); } catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
      webServiceInstaller = (com.obnefen.eas.api.service.h) beanContext.getService(mop, this, ejbWebServiceInstallerClass1, null, mop);
    }
    catch (Exception e) {
      error("Unable to lookup EjbWebServiceInstaller: " + e.getMessage(), e);
      return;
    }
    for (Iterator ejbJars = mop.ejbJars.iterator(); ejbJars.hasNext();) {
      EjbJar ejbJar = (EjbJar) ejbJars.next();
      // Built per jar, so a port component is only paired with session components of the same jar.
      ArrayList ejbPortComponents = new ArrayList();
      WebService[] webServices = ejbJar.getWebServices();
      for (int i = 0; i < webServices.length; i++) {
        PortComponent[] portComponents = webServices[i].getPortComponents();
        for (int j = 0; j < portComponents.length; j++) {
          // Port components backed by anything other than an EJB reference are ignored.
          if (portComponents[j].getServiceImplBeanRef() instanceof WebServiceEjbReference) {
            ejbPortComponents.add(portComponents[j]);
          }
        }
      }
      EjbSessionComponent[] sessionComponents = ejbJar.getEjbSessionComponents();
      for (int i = 0; i < sessionComponents.length; i++) {
        EjbSessionComponent ejbSessionComponent = sessionComponents[i];
        for (Iterator portIterator = ejbPortComponents.iterator(); portIterator.hasNext();) {
          PortComponent component = (PortComponent) portIterator.next();
          // Matching is by exact, case-sensitive name; one session component is installed once for
          // each port component that links to it.
          if (((WebServiceEjbReference) component.getServiceImplBeanRef()).getEjbLinkName().equals(ejbSessionComponent.getName())) {
            // Context is the jar URI followed directly by its root directory, e.g. URI "shop.jar"
            // and root "/web" give "shop.jar/web"; String.valueOf turns a null URI into "null".
            String context = String.valueOf(((EjbJar) ejbSessionComponent.getOwner()).getURI()) + ((EjbJar) ejbSessionComponent.getOwner()).getRootDir();
            webServiceInstaller.install(ejbSessionComponent, component, context, mop.ejbContainer.getSystemContainer().getContainerName(), mop.ejbContainer);
          }
        }
      }
    }
  }
  
  /**
   * Registers the component with mop, builds its home meta object and creates the remote,
   * clustered and local home stubs. Each failure records an error and returns at once, so the home
   * meta object is registered only if every earlier step succeeded.
   */
  private void setupCommonFeatures(MOPEjbComponent component)
  {
    component.setMOP(mop);
    // Components are keyed by qualified name in mop's component map.
    mop.getComponentMap().put(component.getQualifiedName(), component);
    component.setJ2EEContainer(mop.ejbContainer);
    // The same home ID is used for the remote stub, the local stub and the meta object
    // registration at the end.
    com.obnefen.eas.ejb.api.b homeID = mop.createHomeID(component);
    
    com.obnefen.eas.ejb.api.e homeMetaObject;
    try
    {
      homeMetaObject = mop.getMetaObjectFactory().createHomeMetaObject(component);
    } catch (Exception ex) {
      error((new StringBuffer()).append("Unable to create HomeMetaObject for component <ejb-name=").append(component.getName()).append(", impl-class=").append(component.getImplementationClass().getName()).append(">").toString(), ex);
      return;
    }
    
    // A remote stub is made only for components that declare a home interface.
    if (component.getHomeInterfaceClass() != null) {
      try {
        EJBHome stub = (EJBHome) mop.createStub(homeID, component.getHomeInterfaceClass());
        component.setEjbHomeObject(stub);
      } catch (Exception ex) {
        error((new StringBuffer()).append("Unable to create EJBHome stub for component <ejb-name=").append(component.getName()).append(", impl-class=").append(component.getImplementationClass().getName()).append(">").toString(), ex);
        return;
      }
      
      try {
        // A clustered component gets a cluster stub only when the system container is also
        // clustered; otherwise it keeps its plain stub and the mismatch is only logged at debug.
        if (component.isClustered()) {
          if (mop.ejbContainer.getSystemContainer().isClustered()) {
            // The component is registered with the cluster manager before its cluster stub is
            // created.
            mop.clusterManager.registerClusteredEjbComponent(component);
            Remote clusterStub = (Remote) mop.createHomeClusterStub(component);
            component.setClusteredHomeStub(clusterStub);
          }
          else if (log.isDebugEnabled())
          {
            log.debug("Clustered component \"" + component.getName() + "\" deployed into non-clustered system container \"" + mop.ejbContainer.getSystemContainer().getContainerName() + "\"");
          }
        }
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
        error((new StringBuffer()).append("Unable to create EJBHome cluster-stub for component <ejb-name=").append(component.getName()).append(", impl-class=").append(component.getImplementationClass().getName()).append(">").toString(), ex);
        return;
      }
    }
    
    if (component.getLocalHomeInterfaceClass() != null) {
      try
      {
        EJBLocalHome localStub = (EJBLocalHome) mop.createLocalStub(homeID, component.getLocalHomeInterfaceClass(), null);
        component.setEjbLocalHomeObject(localStub);
        
        // Owner path is "parent/owner" when the owner has an owner of its own, else just the
        // owner's name.
        Namespace owner = component.getOwner();
        Namespace parent = owner.getOwner();
        String ownerPath;
        if (parent != null) {
          ownerPath = (new StringBuffer()).append(parent.getName()).append("/").append(owner.getName()).toString();
        }
        else {
          ownerPath = owner.getName();
        }
        // System container name, container name, "local_ejb", owner path and ejb name joined by
        // "/", e.g. "sys/ejbc/local_ejb/app/orders.jar/Order" for owner path "app/orders.jar" and
        // ejb name "Order".
        component.setLocalHomeJndiName(mop.ejbContainer.getSystemContainer().getContainerName() + "/" + mop.ejbContainer.getContainerName() + "/" + "local_ejb" + "/" + ownerPath + "/" + component.getName());
      }
      catch (Exception ex)
      {
        error((new StringBuffer()).append("Unable to create EJBLocalHome proxy for component <ejb-name=").append(component.getName()).append(", impl-class=").append(component.getImplementationClass().getName()).append(">").toString(), ex);
        return;
      }
    }
    
    // Reached only when no step above returned early.
    mop.registerHomeMetaObject(homeID, homeMetaObject);
  }
  
  /**
   * Adds the lifecycle operations every entity bean gets (context set and unset, activate,
   * passivate), storing each on the component as well, plus the standard home and object
   * operations, each with a transaction strategy. Descriptor operations are left to the CMP or BMP
   * setup that install() calls next.
   */
  private void setupEntityComponent(com.obnefen.eas.ejb.metamodel.MOPEjbEntityComponent entityComponent, EjbOperation[] operations)
  {
    // The lifecycle operations are added to the model and stored on the component, but
    // assignTxStrategy is not called for them, unlike the object operations further down.
    com.obnefen.eas.ejb.metamodel.l setEntityContext = new pb();
    setEntityContext.setName("setEntityContext");
    setEntityContext.setEjbComponent(entityComponent);
    entityComponent.addModelElement(setEntityContext);
    entityComponent.setMOPEjbSetEntityContextOperation(setEntityContext);
    
    com.obnefen.eas.ejb.metamodel.l unsetEntityContext = new ub();
    unsetEntityContext.setName("unsetEntityContext");
    unsetEntityContext.setEjbComponent(entityComponent);
    entityComponent.addModelElement(unsetEntityContext);
    entityComponent.setMOPEjbUnsetEntityContextOperation(unsetEntityContext);
    
    com.obnefen.eas.ejb.metamodel.l ejbActivate = new com.obnefen.eas.ejb.metamodel.k();
    ejbActivate.setName("ejbActivate");
    ejbActivate.setEjbComponent(entityComponent);
    entityComponent.addModelElement(ejbActivate);
    entityComponent.setMOPEjbActivateOperation(ejbActivate);
    
    com.obnefen.eas.ejb.metamodel.l ejbPassivate = new jb();
    ejbPassivate.setName("ejbPassivate");
    ejbPassivate.setEjbComponent(entityComponent);
    entityComponent.addModelElement(ejbPassivate);
    entityComponent.setMOPEjbPassivateOperation(ejbPassivate);
    
    N getPrimaryKey = new N();
    getPrimaryKey.setName("getPrimaryKey");
    getPrimaryKey.setEjbComponent(entityComponent);
    entityComponent.addModelElement(getPrimaryKey);
    assignTxStrategy(getPrimaryKey);
    
    V getEJBMetaData = new Y();
    getEJBMetaData.setName("getEJBMetaData");
    getEJBMetaData.setEjbComponent(entityComponent);
    entityComponent.addModelElement(getEJBMetaData);
    assignTxStrategy(getEJBMetaData);
    
    V getHomeHandle = new ab();
    getHomeHandle.setName("getHomeHandle");
    getHomeHandle.setEjbComponent(entityComponent);
    entityComponent.addModelElement(getHomeHandle);
    assignTxStrategy(getHomeHandle);
    
    fb isIdenticalHome = new fb();
    // This and the next element are both named isIdentical; they are separate model elements of
    // different classes.
    isIdenticalHome.setName("isIdentical");
    isIdenticalHome.setEjbComponent(entityComponent);
    entityComponent.addModelElement(isIdenticalHome);
    assignTxStrategy(isIdenticalHome);
    
    IsIdenticalOperation isIdentical = new IsIdenticalOperation();
    isIdentical.setName("isIdentical");
    isIdentical.setEjbComponent(entityComponent);
    entityComponent.addModelElement(isIdentical);
    assignTxStrategy(isIdentical);
    
    S getEJBHome = new S();
    getEJBHome.setName("getEJBHome");
    getEJBHome.setEjbComponent(entityComponent);
    entityComponent.addModelElement(getEJBHome);
    assignTxStrategy(getEJBHome);
    
    T getEJBLocalHome = new T();
    getEJBLocalHome.setName("getEJBLocalHome");
    getEJBLocalHome.setEjbComponent(entityComponent);
    entityComponent.addModelElement(getEJBLocalHome);
    assignTxStrategy(getEJBLocalHome);
    
    U getHandle = new U();
    getHandle.setName("getHandle");
    getHandle.setEjbComponent(entityComponent);
    entityComponent.addModelElement(getHandle);
    assignTxStrategy(getHandle);
    
    try
    {
      // The instance stub with a null key is created only when a remote interface exists; a
      // failure is logged but not recorded through error(), so getErrorCount() does not include
      // it.
      if (entityComponent.getRemoteInterfaceClass() != null)
      {
        EjbID instanceStub = new EjbID(entityComponent, null, 0);
        
        mop.createStub(instanceStub, entityComponent.getRemoteInterfaceClass());
      }
    }
    catch (Exception ex)
    {
      log.error("unable to bind instance stub", ex);
    }
  }
  
  /**
   * Class caches shared by the setup methods, each filled by Class.forName on first use.
   */
  static Class enumerationClass;
  
  static Class collectionClass;
  
  static Class queryElementClass;
  
  static Class setClass;
  static Class queryClass;
  
  /**
   * For bean-managed entities, adds load and store lifecycle operations, then picks a meta
   * operation class for each descriptor operation by kind. Home operations split into create,
   * business, finder by return type and remove by handle or not; the rest into timeout, business
   * and remove. The chosen element gets the descriptor's properties and a strategy, and an
   * operation matching no branch records an "Unmatched operation" error.
   */
  private void setupBmpEntityComponent(com.obnefen.eas.ejb.metamodel.i entityComponent, EjbOperation[] operations)
  {
    com.obnefen.eas.ejb.metamodel.l ejbLoad = new C();
    ejbLoad.setName("ejbLoad");
    ejbLoad.setEjbComponent(entityComponent);
    entityComponent.addModelElement(ejbLoad);
    entityComponent.setMOPEjbLoadOperation(ejbLoad);
    
    com.obnefen.eas.ejb.metamodel.l ejbStore = new I();
    ejbStore.setName("ejbStore");
    ejbStore.setEjbComponent(entityComponent);
    entityComponent.addModelElement(ejbStore);
    entityComponent.setMOPEjbStoreOperation(ejbStore);
    
    // Each descriptor operation yields at most one element.
    for (int i = 0; i < operations.length; i++)
    {
      EjbOperation operation = operations[i];
      com.obnefen.eas.ejb.metamodel.MetaOperation operationElement = null;
      
      // A home operation that is none of create, business, find or remove leaves operationElement
      // null and is reported as unmatched below.
      if (operation.isHomeOperation()) {
        if (operation.isCreateOperation()) {
          operationElement = new com.obnefen.eas.ejb.metamodel.v();
        }
        else if (operation.isBusinessOperation()) {
          operationElement = new P();
        }
        else if (operation.isFindOperation()) {
          // The finder class follows the bean method's return type: Enumeration is tested first,
          // then Collection, and anything else, such as a single reference, gets
          // EntityFinderOperation.
          java.lang.reflect.Method method = operation.getMethod();
          Class returnType = method.getReturnType();
          
          Class enumeration = enumerationClass;
          
          if (enumeration == null) try { enumeration = enumerationClass = Class.forName("java.util.Enumeration"); } catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
          if (enumeration.isAssignableFrom(returnType)) {
            operationElement = new R();
          }
          else {
            Class collection = collectionClass;
            if (collection == null) try { collection = collectionClass = Class.forName("java.util.Collection"); } catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
            if (collection.isAssignableFrom(returnType)) {
              operationElement = new J();
            }
            else
              operationElement = new com.obnefen.eas.ejb.metamodel.EntityFinderOperation();
          }
        } else if (operation.isRemoveOperation())
        {
          // Only the exact selector "remove(javax.ejb.Handle)" takes the handle branch; every
          // other home remove takes the other one.
          if (operation.getSelector().equals("remove(javax.ejb.Handle)"))
          {
            operationElement = new bb();
          }
          else {
            operationElement = new W();
          }
        }
      }
      else if (com.obnefen.eas.ejb.metamodel.EjbTimeoutOperation.SELECTOR == operation.getSelector())
      {
        // The timeout selector is compared by reference with the constant, so the operation's
        // selector must be that same String instance to match.
        operationElement = new com.obnefen.eas.ejb.metamodel.EjbTimeoutOperation();
      }
      else if (operation.isBusinessOperation())
      {
        operationElement = new db();
      }
      else if (operation.isRemoveOperation())
      {
        operationElement = new G();
      }
      
      if (operationElement != null) {
        copyOperationProperties(operation, operationElement);
        assignTxStrategy(operationElement);
      } else {
        // null is passed as the cause because no exception is involved.
        error((new StringBuffer()).append("Unmatched operation ").append(operation.getSelector()).toString(), null);
      }
    }
  }
  
  static Class sessionSynchronizationClass; static Class objectClass; static Class mopEjbComponentClass;
  /**
   * For container-managed entities, adds load and store, maps descriptor operations much as the
   * BMP setup does but binds finders to their queries. It then installs method handlers for CMP
   * field accessors, ejbSelect methods and CMR accessors, and finally hands the component all
   * relation views. A failure on one operation or field is recorded and the rest still proceed.
   */
  private void setupCmpEntityComponent(com.obnefen.eas.ejb.metamodel.CMPEntityComponent entityComponent, EjbOperation[] operations) {
    ArrayList removeMethodsViaHomeInterface = new ArrayList();
    
    com.obnefen.eas.ejb.metamodel.l ejbLoad = new B();
    ejbLoad.setName("ejbLoad");
    ejbLoad.setEjbComponent(entityComponent);
    entityComponent.addModelElement(ejbLoad);
    entityComponent.setMOPEjbLoadOperation(ejbLoad);
    
    com.obnefen.eas.ejb.metamodel.l ejbStore = new H();
    ejbStore.setName("ejbStore");
    ejbStore.setEjbComponent(entityComponent);
    entityComponent.addModelElement(ejbStore);
    entityComponent.setMOPEjbStoreOperation(ejbStore);
    
    for (int i = 0; i < operations.length; i++)
    {
      EjbOperation operation = operations[i];
      com.obnefen.eas.ejb.metamodel.MetaOperation operationElement = null;
      
      if (operation.isHomeOperation()) {
        if (operation.isCreateOperation()) {
          operationElement = new com.obnefen.eas.ejb.metamodel.u();
        }
        else if (operation.isBusinessOperation()) {
          operationElement = new P();
        }
        else if (operation.isFindOperation()) {
          // findByPrimaryKey needs no query; it is matched by name alone, so every overload of it
          // takes this branch.
          if ("findByPrimaryKey".equals(operation.getName()))
          {
            operationElement = new D(entityComponent);
          }
          else {
            if (log.isDebugEnabled())
              log.debug("looking for query for " + operation.getSelector() + " on " + entityComponent.getName());
            // Searches the component's FinderQuery elements, narrowed by baseType, for one whose
            // signature after the rename below equals the home selector; null if none matches.
            com.obnefen.eas.ejb.metamodel.FinderQuery query = (com.obnefen.eas.ejb.metamodel.FinderQuery) entityComponent.selectModelElement(new Predicate() {
              public boolean eval(Object o) {
                if ((o instanceof com.obnefen.eas.ejb.metamodel.FinderQuery)) {
                  String sig = ((com.obnefen.eas.ejb.metamodel.FinderQuery) o).getSignature();
                  // query signatures are named ejbFindXxx, home selectors findXxx
                  if (sig.startsWith("ejbFind"))
                    sig = (new StringBuffer()).append("f").append(sig.substring(4)).toString();
                  // E.g. "ejbFindByName(java.lang.String)" becomes "f" plus
                  // "indByName(java.lang.String)", matching the selector
                  // "findByName(java.lang.String)"; signatures not starting with ejbFind are
                  // compared unchanged.
                  return operation.getSelector().equals(sig);
                }
                return false;
              }
              
              public Class baseType() {
                Class queryElementClass1 = queryElementClass;
                if (queryElementClass1 == null) try { queryElementClass1 = queryElementClass = Class.forName("com.obnefen.eas.ejb.metamodel.FinderQuery"); } catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
                return queryElementClass1;
              }
            });
            if (query != null)
            {
              // The return type comes from the home interface method here, while the BMP branch
              // uses the bean method.
              Class returnType = operation.getHomeInterfaceMethod().getReturnType();
              
              boolean isDistinct = false;
              
              Class set = setClass;
              
              if (set == null) try { set = setClass = Class.forName("java.util.Set"); } catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
              // Set is tested before Collection because every Set is also a Collection; only the
              // Set branch sets isDistinct to true.
              if (set.isAssignableFrom(returnType)) {
                operationElement = new com.obnefen.eas.ejb.metamodel.A(entityComponent, query);
                isDistinct = true;
              } else {
                Class collection = collectionClass;
                if (collection == null) try { collection = collectionClass = Class.forName("java.util.Collection"); } catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
                if (collection.isAssignableFrom(returnType)) {
                  operationElement = new com.obnefen.eas.ejb.metamodel.w(entityComponent, query);
                }
                else
                {
                  Class enumeration = enumerationClass;
                  if (enumeration == null) try { enumeration = enumerationClass = Class.forName("java.util.Enumeration"); } catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
                  if (enumeration.isAssignableFrom(returnType)) {
                    operationElement = new com.obnefen.eas.ejb.metamodel.y(entityComponent, query);
                  }
                  else {
                    operationElement = new com.obnefen.eas.ejb.metamodel.x(entityComponent, query); } }
              }
              // Written on the shared query, so when several finders bind the same query, the last
              // one processed decides its distinct flag and result type.
              query.setDistinct(isDistinct);
              
              // The query's result type is local exactly when the finder is not a remote
              // operation.
              if (operation.isRemoteOperation()) {
                query.setResultTypeLocal(false);
              } else {
                query.setResultTypeLocal(true);
              }
            } else {
              // A finder without a query records this error and, since operationElement stays
              // null, a second "Unmatched operation" error below.
              error((new StringBuffer()).append("Did not find query for ").append(operation.getSelector()).append(" on ").append(entityComponent.getName()).toString(), null);
            }
          }
        } else if (operation.isRemoveOperation())
        {
          if (operation.getSelector().equals("remove(javax.ejb.Handle)"))
          {
            operationElement = new bb();
          }
          else {
            operationElement = new W();
          }
        }
      }
      else if (com.obnefen.eas.ejb.metamodel.EjbTimeoutOperation.SELECTOR == operation.getSelector())
      {
        operationElement = new com.obnefen.eas.ejb.metamodel.EjbTimeoutOperation();
      }
      else if (operation.isBusinessOperation())
      {
        operationElement = new db();
      }
      else if (operation.isRemoveOperation())
      {
        // A remove that is not on the home gets an element bound to the entity and is also
        // collected in removeMethodsViaHomeInterface.
        operationElement = new F(entityComponent);
        
        removeMethodsViaHomeInterface.add(operationElement);
      }
      
      if (operationElement != null) {
        copyOperationProperties(operation, operationElement);
        assignTxStrategy(operationElement);
      } else {
        error((new StringBuffer()).append("Unmatched operation ").append(operation.getSelector()).toString(), null);
      }
    }
    
    // Fields are registered as persistent in array order, and the index i passed to the accessor
    // handlers is that position, so the third field's handlers get index 2.
    CMPField[] cmpFields = entityComponent.getCMPFields();
    for (int i = 0; i < cmpFields.length; i++) {
      String name = cmpFields[i].getName();
      Class type = cmpFields[i].getType();
      if (log.isDebugEnabled()) {
        log.debug((new StringBuffer()).append("Adding CMP field \"").append(name).append("\": ").append(type).toString());
      }
      entityComponent.addPersistentField(name, type);
      
      // CMP 1.x fields are read as public fields of the bean class through getField, which sees
      // only public fields; other versions go through public get and set methods.
      if (EjbCmpEntityComponent.CMP_VERSION_1.equals(entityComponent.getCMPVersion()))
      {
        try {
          // A missing field records an error, but the field stays registered as persistent from
          // the line above.
          entityComponent.addCMP1_1Field(entityComponent.getImplementationClass().getField(name));
        } catch (NoSuchFieldException ex) {
          error((new StringBuffer()).append("Could not get CMP 1.x field \"").append(name).append("\" on ").append(entityComponent.getImplementationClass()).toString(), null);
        }
      }
      else
      {
        // Accessor names are "get" or "set" plus the name run through StringUtil.capitalize.
        // getMethod matches parameter types exactly, so the setter must take the field's declared
        // type, not a supertype.
        String getMethodName = (new StringBuffer()).append("get").append(com.obnefen.util.StringUtil.capitalize(name)).toString();
        String setMethodName = (new StringBuffer()).append("set").append(com.obnefen.util.StringUtil.capitalize(name)).toString();
        try {
          a getter = new a(entityComponent.getImplementationClass().getMethod(getMethodName));
          
          entityComponent.addMethodHandler(new com.obnefen.eas.ejb.cmp.c(getter, i));
        }
        catch (NoSuchMethodException ex)
        {
          String errmsg = (new StringBuffer()).append(entityComponent.getImplementationClass()).append(" does not implement ").append(getMethodName).append("()").toString();
          
          // A missing accessor for the AUTO_PK field is logged only at debug and any other at
          // warn; neither is recorded through error(), and the field stays persistent.
          if (name.equals("AUTO_PK")) log.debug(errmsg); else {
            log.warn(errmsg);
          }
        }
        try
        {
          a setter = new a(entityComponent.getImplementationClass().getMethod(setMethodName, new Class[] { type }));
          
          entityComponent.addMethodHandler(new com.obnefen.eas.ejb.cmp.h(setter, i));
        }
        catch (NoSuchMethodException ex)
        {
          String errmsg = (new StringBuffer()).append(entityComponent.getImplementationClass()).append(" does not implement ").append(setMethodName).append("()").toString();
          
          if (name.equals("AUTO_PK"))
            log.debug(errmsg);
          else {
            log.warn(errmsg);
          }
        }
      } }
    Class queryClass1 = queryClass;
    if (queryClass1 == null) try { queryClass1 = queryClass = Class.forName("com.obnefen.eas.api.metamodel.Query"); } catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
    // All Query elements are scanned, but only those whose method name starts with ejbSelect get a
    // handler; each such query is cast to FinderQuery.
    Query[] queries = (Query[])entityComponent.selectModelElements(new TypePredicate(queryClass1), new Query[0]);
    for (int i = 0; i < queries.length; i++) {
      java.lang.reflect.Method method = queries[i].getQueryMethod();
      if ((method != null) && (method.getName().startsWith("ejbSelect")))
      {
        a selectMethod = new a(method);
        
        Class selectReturnType = method.getReturnType();
        Class set = setClass;
        if (set == null) try { set = setClass = Class.forName("java.util.Set"); } catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
        // A Set-returning select is marked distinct, any other return type is not.
        queries[i].setDistinct(set.isAssignableFrom(selectReturnType));
        
        if (log.isDebugEnabled()) {
          log.debug((new StringBuffer()).append("Setting select method: ").append(method).toString());
        }
        com.obnefen.eas.ejb.cmp.f query;
        // Same Set, then Collection, then single-value order as for finders, for the same reason.
        if (set.isAssignableFrom(selectReturnType)) {
          query = new com.obnefen.eas.ejb.cmp.g(entityComponent, selectMethod, (com.obnefen.eas.ejb.metamodel.FinderQuery) queries[i]);
        }
        else
        {
          Class collection = collectionClass;
          if (collection == null) try { collection = collectionClass = Class.forName("java.util.Collection"); } catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
          if (collection.isAssignableFrom(selectReturnType)) {
            query = new com.obnefen.eas.ejb.cmp.e(entityComponent, selectMethod, (com.obnefen.eas.ejb.metamodel.FinderQuery) queries[i]);
          }
          else
          {
            query = new com.obnefen.eas.ejb.cmp.f(entityComponent, selectMethod, (com.obnefen.eas.ejb.metamodel.FinderQuery) queries[i]);
          }
        }
        
        // Handlers are added in the order the queries are found.
        entityComponent.addMethodHandler(query);
      }
    }
    
    // Each relationship role of this component is a CMR; a role with no field name still gets its
    // view, just no accessor handlers.
    EjbRelationshipRole[] cmrFields = entityComponent.getEjbRelationshipRoles();
    ArrayList knownViews = new ArrayList();
    if (log.isDebugEnabled())
      log.debug((new StringBuffer()).append("Found ").append(cmrFields.length).append(" roles for component ").append(entityComponent.getName()).toString());
    for (int i = 0; i < cmrFields.length; i++) {
      if (log.isDebugEnabled())
        log.debug((new StringBuffer()).append("Checking for CMR field for role ").append(cmrFields[i].getName()).append(" in relation ").append(cmrFields[i].getOwner().getName()).toString());
      String fieldName = cmrFields[i].getFieldName();
      java.lang.reflect.Method getter = null;
      java.lang.reflect.Method setter = null;
      String getMethodName;
      if (log.isDebugEnabled())
        log.debug((new StringBuffer()).append("CMR field ").append(fieldName).toString());
      if (fieldName != null) {
        getMethodName = (new StringBuffer()).append("get").append(com.obnefen.util.StringUtil.capitalize(fieldName)).toString();
        String setMethodName = (new StringBuffer()).append("set").append(com.obnefen.util.StringUtil.capitalize(fieldName)).toString();
        
        try {
          // The setter is looked up only after the getter is found, taking the getter's return
          // type. If the getter is missing both stay null; if only the setter is missing the
          // getter handler is still installed.
          getter = entityComponent.getImplementationClass().getMethod(getMethodName);
          setter = entityComponent.getImplementationClass().getMethod(setMethodName, new Class[] { getter.getReturnType() });
        }
        catch (NoSuchMethodException ex)
        {
          if (getter == null) {
            log.warn((new StringBuffer()).append(entityComponent.getImplementationClass()).append(" does not implement ").append(getMethodName).append("()").toString());
          }
          else
          {
            log.warn((new StringBuffer()).append(entityComponent.getImplementationClass()).append(" does not implement ").append(setMethodName).append("(").append(getter.getReturnType().getName()).append(")").toString());
          }
        }
      }
      
      // The relation's representation is cast to RelationManager, which supplies the view for this
      // role.
      EjbRelation relation = (EjbRelation)cmrFields[i].getOwner();
      
      // The view kind follows the opposite role's multiplicity, compared with MULTIPLICITY_ONE
      // ignoring case: a single-valued view when the other side is one, a multi-valued view for
      // anything else.
      if (cmrFields[i].getOppositeRole().getMultiplicity().equalsIgnoreCase(EjbRelationshipRole.MULTIPLICITY_ONE))
      {
        com.obnefen.eas.ejb.cmp.SingleCMRView view = ((com.obnefen.eas.ejb.cmp.RelationManager)relation.getRepresentation()).getMonoView(cmrFields[i]);
        knownViews.add(view);
        
        if (getter != null) {
          entityComponent.addMethodHandler(new com.obnefen.eas.ejb.cmp.k(new a(getter), view));
        }
        if (setter != null) {
          entityComponent.addMethodHandler(new com.obnefen.eas.ejb.cmp.SingleCMRSetter(new a(setter), view));
        }
      }
      else
      {
        com.obnefen.eas.ejb.cmp.MultiCMRView view = ((com.obnefen.eas.ejb.cmp.RelationManager)relation.getRepresentation()).getMultiView(cmrFields[i]);
        knownViews.add(view);
        
        if (getter != null) {
          entityComponent.addMethodHandler(new com.obnefen.eas.ejb.cmp.i(new a(getter), view));
        }
        if (setter != null) {
          entityComponent.addMethodHandler(new com.obnefen.eas.ejb.cmp.MultiCMRSetter(new a(setter), view));
        }
      }
    }
    
    // The views of all roles, in role order, are handed to the component in one call.
    entityComponent.setRelationViews((com.obnefen.eas.ejb.cmp.z[])knownViews.toArray(new com.obnefen.eas.ejb.cmp.z[0]));
  }
  
  private void setupFindQuery(com.obnefen.eas.ejb.metamodel.CMPEntityComponent entityComponent) {}
  
  private void setupSelectQuery(com.obnefen.eas.ejb.metamodel.CMPEntityComponent entityComponent) {}
  
  static Class ejbWebServiceInstallerClass;
  /**
   * Adds the session lifecycle operations (context, activate, passivate) and the standard home and
   * object operations, plus an after-completion operation for stateful beans that implement
   * SessionSynchronization. It then maps descriptor operations to meta operations and assigns
   * transaction strategies.
   */
  private void setupSessionComponent(Z sessionComponent, EjbOperation[] operations) {
    com.obnefen.eas.ejb.metamodel.l setSessionContext = new rb();
    setSessionContext.setName("setSessionContext");
    setSessionContext.setEjbComponent(sessionComponent);
    sessionComponent.addModelElement(setSessionContext);
    sessionComponent.setMOPEjbSetSessionContextOperation(setSessionContext);
    
    com.obnefen.eas.ejb.metamodel.l ejbActivate = new com.obnefen.eas.ejb.metamodel.k();
    ejbActivate.setName("ejbActivate");
    ejbActivate.setEjbComponent(sessionComponent);
    sessionComponent.addModelElement(ejbActivate);
    sessionComponent.setMOPEjbActivateOperation(ejbActivate);
    
    com.obnefen.eas.ejb.metamodel.l ejbPassivate = new jb();
    ejbPassivate.setName("ejbPassivate");
    ejbPassivate.setEjbComponent(sessionComponent);
    sessionComponent.addModelElement(ejbPassivate);
    sessionComponent.setMOPEjbPassivateOperation(ejbPassivate);
    
    // Sessions use their own getPrimaryKey element class, distinct from the one the entity setup
    // uses.
    nb getPrimaryKey = new nb();
    getPrimaryKey.setName("getPrimaryKey");
    getPrimaryKey.setEjbComponent(sessionComponent);
    sessionComponent.addModelElement(getPrimaryKey);
    assignTxStrategy(getPrimaryKey);
    
    V getEJBMetaData = new Y();
    getEJBMetaData.setName("getEJBMetaData");
    getEJBMetaData.setEjbComponent(sessionComponent);
    sessionComponent.addModelElement(getEJBMetaData);
    assignTxStrategy(getEJBMetaData);
    
    fb isIdenticalHome = new fb();
    isIdenticalHome.setName("isIdentical");
    isIdenticalHome.setEjbComponent(sessionComponent);
    sessionComponent.addModelElement(isIdenticalHome);
    assignTxStrategy(isIdenticalHome);
    
    IsIdenticalOperation isIdentical = new IsIdenticalOperation();
    isIdentical.setName("isIdentical");
    isIdentical.setEjbComponent(sessionComponent);
    sessionComponent.addModelElement(isIdentical);
    assignTxStrategy(isIdentical);
    
    V getHomeHandle = new ab();
    getHomeHandle.setName("getHomeHandle");
    getHomeHandle.setEjbComponent(sessionComponent);
    sessionComponent.addModelElement(getHomeHandle);
    assignTxStrategy(getHomeHandle);
    
    S getEJBHome = new S();
    getEJBHome.setName("getEJBHome");
    getEJBHome.setEjbComponent(sessionComponent);
    sessionComponent.addModelElement(getEJBHome);
    assignTxStrategy(getEJBHome);
    
    T getEJBLocalHome = new T();
    getEJBLocalHome.setName("getEJBLocalHome");
    getEJBLocalHome.setEjbComponent(sessionComponent);
    sessionComponent.addModelElement(getEJBLocalHome);
    assignTxStrategy(getEJBLocalHome);
    
    U getHandle = new U();
    getHandle.setName("getHandle");
    getHandle.setEjbComponent(sessionComponent);
    sessionComponent.addModelElement(getHandle);
    assignTxStrategy(getHandle);
    
    // Only stateful components whose bean class implements javax.ejb.SessionSynchronization get
    // the after-completion hook; it is given no name and no transaction strategy here.
    if ((sessionComponent instanceof StatefulSessionComponent))
    {
      Class implClass = sessionSynchronizationClass;
      
      if (implClass == null) try { implClass = sessionSynchronizationClass = Class.forName("javax.ejb.SessionSynchronization"); } catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
      if (implClass.isAssignableFrom(sessionComponent.getImplementationClass()))
      {
        com.obnefen.eas.ejb.metamodel.AfterCompletionOperation afterCompletion = new com.obnefen.eas.ejb.metamodel.AfterCompletionOperation();
        afterCompletion.setEjbComponent(sessionComponent);
        sessionComponent.addModelElement(afterCompletion);
        ((StatefulSessionComponent)sessionComponent).setMOPEjbAfterCompletionOperation(afterCompletion);
      }
    }
    
    for (int i = 0; i < operations.length; i++)
    {
      EjbOperation operation = operations[i];
      com.obnefen.eas.ejb.metamodel.MetaOperation operationElement = null;
      
      // Session home operations other than create or remove, such as home business methods, leave
      // operationElement null and are reported as unmatched.
      if (operation.isHomeOperation()) {
        if (operation.isCreateOperation()) {
          // Create and remove have their attribute forced to unspecified before copying, so
          // assignTxStrategy gives them the unspecified strategy unless the bean manages its own
          // transactions.
          operation.setTransactionAttribute(EjbOperation.TX_ATTR_UNSPECIFIED);
          operationElement = new kb();
        }
        else if (operation.isRemoveOperation()) {
          operation.setTransactionAttribute(EjbOperation.TX_ATTR_UNSPECIFIED);
          
          if (operation.getSelector().equals("remove(javax.ejb.Handle)"))
          {
            operationElement = new bb();
          }
          else {
            operationElement = new cb();
          }
        }
      }
      else if (com.obnefen.eas.ejb.metamodel.EjbTimeoutOperation.SELECTOR == operation.getSelector())
      {
        operationElement = new com.obnefen.eas.ejb.metamodel.EjbTimeoutOperation();
      }
      else if (operation.isBusinessOperation())
      {
        operationElement = new db();
      }
      else if (operation.isRemoveOperation())
      {
        operation.setTransactionAttribute(EjbOperation.TX_ATTR_UNSPECIFIED);
        // An object remove gets a different element for stateless and stateful components.
        if (sessionComponent.isStateless()) {
          operationElement = new tb();
        }
        else {
          operationElement = new sb();
        }
      }
      
      if (operationElement != null) {
        copyOperationProperties(operation, operationElement);
        assignTxStrategy(operationElement);
      } else {
        error((new StringBuffer()).append("Unmatched operation ").append(operation.getSelector()).toString(), null);
      }
    }
  }
  
  /**
   * Adds the message-driven context and create operations and builds one reflective operation for
   * each messaging-type method listed in the descriptor. It then handles timeout operations and
   * queues a registration with the messaging provider for postInstall(). If no provider is found
   * the bean stays unregistered with no error recorded.
   */
  private void setupMDBComponent(com.obnefen.eas.ejb.metamodel.j mdb, EjbOperation[] operations)
  {
    if (log.isDebugEnabled()) {
      log.debug((new StringBuffer()).append("setupMDBComponent: ").append(mdb).toString());
    }
    qb setMessageDrivenContext = new qb();
    setMessageDrivenContext.setName("setMessageDrivenContext");
    setMessageDrivenContext.setEjbComponent(mdb);
    mdb.addModelElement(setMessageDrivenContext);
    // Stored on the component as well as added to its model, like the entity and session context
    // operations.
    mdb.setMOPEjbSetMessageDrivenContextOperation(setMessageDrivenContext);
    
    try
    {
      // An IllegalArgumentException while building the create operation is recorded as a missing
      // ejbCreate(), and setup continues without a create operation.
      gb create = new gb(mdb.getImplementationClass());
      create.setEjbComponent(mdb);
      create.setName("create");
      mdb.addModelElement(create);
      mdb.setCreateOperation(create);
    }
    catch (IllegalArgumentException ex)
    {
      error((new StringBuffer()).append("Unable to locate ejbCreate() method on MessageDrivenBean <name=").append(mdb.getName()).append(", impl-class=").append(mdb.getImplementationClass()).append(">").toString(), ex);
    }
    
    Class messagingType = mdb.getMessagingType();
    
    // getMethods returns public methods, inherited ones included; those declared by Object are
    // skipped.
    java.lang.reflect.Method[] methods = messagingType.getMethods();
    for (int i = 0; i < methods.length; i++) {
      Class declaringType = methods[i].getDeclaringClass();
      Class objectClass1 = objectClass;
      
      if (objectClass1 == null) try { objectClass1 = objectClass = Class.forName("java.lang.Object"); } catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
      if (declaringType != objectClass1)
      {
        // The method's selector is matched against descriptor operations with equals; a method
        // with no operation is logged as an error, not recorded, and gets no element.
        String selector = com.obnefen.util.d.createMethodSelector(methods[i]);
        
        EjbOperation operation = null;
        for (int j = 0; j < operations.length; j++) {
          if (selector.equals(operations[j].getSelector())) {
            operation = operations[j];
            break;
          }
        }
        if (operation == null) {
          log.error((new StringBuffer()).append("message driven bean ").append(mdb).append(" has no operation for ").append(selector).toString());
        } else {
          ReflectiveEjbOperation operationElement = new ReflectiveEjbOperation(selector);
          // A missing attribute is filled in on the descriptor operation itself: NotSupported for
          // bean-managed beans, Required otherwise. Bean-managed beans still get the bean-managed
          // strategy from assignTxStrategy.
          if (operation.getTransactionAttribute() == null) {
            if (mdb.getTransactionType() == EjbMessageDrivenComponent.TX_TYPE_BEAN) {
              operation.setTransactionAttribute(EjbOperation.TX_ATTR_NOT_SUPPORTED);
            }
            else
              operation.setTransactionAttribute(EjbOperation.TX_ATTR_REQUIRED);
          }
          copyOperationProperties(operation, operationElement);
          assignTxStrategy(operationElement);
        } } } for (int i = 0; i < operations.length; i++)
    {
      // Timeout operations are found in a separate pass over all descriptor operations, matched
      // with equals.
      if (com.obnefen.eas.ejb.metamodel.EjbTimeoutOperation.SELECTOR.equals(operations[i].getSelector()))
      {
        EjbOperation operation = operations[i];
        com.obnefen.eas.ejb.metamodel.EjbTimeoutOperation operationElement = new com.obnefen.eas.ejb.metamodel.EjbTimeoutOperation();
        
        copyOperationProperties(operation, operationElement);
        assignTxStrategy(operationElement);
      }
    }
    String providerName = mdb.getResourceAdapterName();
    
    final com.obnefen.eas.ejb.metamodel.j _mdb = mdb;
    // The provider is chosen by resource adapter name and messaging type; a null result ends setup
    // with nothing queued and no error.
    final com.obnefen.eas.api.service.j ra = mop.getMessagingProvider(providerName, messagingType);
    
    if (ra == null) return;
    
    // Turns incoming messages into invocations: selectors are method selector strings, request IDs
    // are decoded into EjbIDs, preinvoke returns the ID unchanged, and the transaction question is
    // passed to mop.
    bFactory factory = new bFactory()
    {
      public ClassLoader getClassLoader()
      {
        return mop.ejbContainer.getClassLoader();
      }
      
      public Object getSelector(Class interfcae, java.lang.reflect.Method method)
      {
        // Interned, so equal selectors from separate calls are the same String instance.
        return com.obnefen.util.d.createMethodSelector(method).intern();
      }
      
      public com.obnefen.eas.api.comm.b createInvocationBlock(com.obnefen.eas.api.comm.d requestID, Object selector)
      {
        EjbID uid = mop.decodeEjbID(requestID);
        return mop.new _anonymous__3(uid, (String)selector, false);
      }
      
      public boolean requiresTransaction(com.obnefen.eas.api.comm.d requestID, Object id)
        throws NoSuchMethodException
      {
        return mop.requiresTransaction(requestID, id);
      }
      
      public com.obnefen.eas.api.comm.d preinvoke(com.obnefen.eas.api.comm.d requestID)
        throws com.obnefen.eas.api.comm.e
      {
        return requestID;
      }
    };
    
    MessageDestination messageDestination = _mdb.getMessageDestination();
    // Container-managed beans register as transacted, bean-managed ones do not.
    final boolean transacted = _mdb.getTransactionType() != EjbMessageDrivenComponent.TX_TYPE_BEAN;
    
    // Registration waits for postInstall(), after homes and web services are in place; a failure
    // there is recorded through error() and the bean stays unregistered.
    postInstall.add(new Runnable() {
      public void run() {
        try {
          com.obnefen.eas.api.service.k registration = ra.registerMessageDrivenBean(mop.createSessionInstanceID(_mdb), factory, transacted, messageDestination.getJndiName(), _mdb.getResourceAdapterPrincipal(), _mdb.getResourceAdapterPassword(), _mdb.getActivationConfig());
          
          // terminators is only filled here, so uninstall() revokes only registrations made
          // through postInstall().
          terminators.add(registration);
        }
        catch (Exception ex)
        {
          error((new StringBuffer()).append("Failed to set up message driven bean <ejb-name=").append(_mdb.getName()).append(", impl-class=").append(_mdb.getImplementationClass().getName()).append(">: ").append(ex.getMessage()).toString(), ex);
        }
      }
    });
  }
  
  /**
   * Creates the remote instance stub with a zero key when the component has a remote interface; a
   * failure is logged, not recorded through error().
   */
  private void setupStatelessSessionComponent(StatelessSessionComponent sessionComponent)
  {
    try
    {
      EjbID instanceStub = new EjbID(sessionComponent, 0L, 0);
      
      if (sessionComponent.getRemoteInterfaceClass() != null) {
        mop.createStub(instanceStub, sessionComponent.getRemoteInterfaceClass());
      }
    }
    catch (Exception ex)
    {
      log.error("unable to bind instance stub", ex);
    }
  }
  
  private void setupStatefulSessionComponent(StatefulSessionComponent sessionComponent) {}
  
  /**
   * Copies name, description, selector, transaction attribute, roles, methods and flags from the
   * descriptor operation onto the meta operation, then adds it to the descriptor operation's
   * component. An exception is recorded, and if it comes before the last step the element is not
   * added.
   */
  private void copyOperationProperties(EjbOperation source, com.obnefen.eas.ejb.metamodel.MetaOperation target)
  {
    try
    {
      EjbComponent component = source.getEjbComponent();
      
      target.setName(source.getName());
      target.setDescription(source.getDescription());
      target.setEjbComponent(component);
      target.setSelector(source.getSelector());
      target.setTransactionAttribute(source.getTransactionAttribute());
      target.setSecurityRoles(source.getSecurityRoles());
      target.setMethod(source.getMethod());
      target.setHomeInterfaceMethod(source.getHomeInterfaceMethod());
      target.setRemoteOperation(source.isRemoteOperation());
      target.setExcluded(source.isExcluded());
      
      // Added to the same component the operation was removed from in fetchAndRemoveOperations.
      component.addModelElement(target);
    }
    catch (Exception ex)
    {
      error("Failed to assign properties to MOPEjbOperation", ex);
    }
  }
  
  /**
   * Bean-managed sessions and message-driven beans always get the bean-managed strategy, whatever
   * the attribute; every other component, each entity included, maps its attribute to the matching
   * strategy.
   */
  private void assignTxStrategy(com.obnefen.eas.ejb.metamodel.MetaOperation operation)
  {
    EjbComponent component = operation.getEjbComponent();
    
    if (component.isSessionComponent()) {
      if (((EjbSessionComponent)component).getTransactionType() == EjbSessionComponent.TX_TYPE_BEAN)
      {
        operation.setTxStrategy(mop.txController.getBeanManagedTxStrategy());
        return; }
    } else if ((component.isMessageDrivenComponent()) && 
      (((EjbMessageDrivenComponent)component).getTransactionType() == EjbMessageDrivenComponent.TX_TYPE_BEAN))
    {
      operation.setTxStrategy(mop.txController.getBeanManagedTxStrategy());
      return;
    }
    
    // Attributes are compared by reference with the EjbOperation constants, so the value must be
    // one of those String instances; anything else falls to the last branch, gets Required, and is
    // logged only at debug.
    String txAttr = operation.getTransactionAttribute();
    
    if (EjbOperation.TX_ATTR_NOT_SUPPORTED == txAttr) {
      operation.setTxStrategy(mop.txController.getNotSupportedTxStrategy());
    }
    else if (EjbOperation.TX_ATTR_SUPPORTS == txAttr) {
      operation.setTxStrategy(mop.txController.getSupportsTxStrategy());
    }
    else if (EjbOperation.TX_ATTR_REQUIRED == txAttr) {
      operation.setTxStrategy(mop.txController.getRequiredTxStrategy());
    }
    else if (EjbOperation.TX_ATTR_REQUIRES_NEW == txAttr) {
      operation.setTxStrategy(mop.txController.getRequiresNewTxStrategy());
    }
    else if (EjbOperation.TX_ATTR_MANDATORY == txAttr) {
      operation.setTxStrategy(mop.txController.getMandatoryTxStrategy());
    }
    else if (EjbOperation.TX_ATTR_NEVER == txAttr) {
      operation.setTxStrategy(mop.txController.getNeverTxStrategy());
    }
    else if (EjbOperation.TX_ATTR_UNSPECIFIED == txAttr) {
      operation.setTxStrategy(mop.txController.getUnspecifiedTxStrategy());
    }
    else
    {
      log.debug((new StringBuffer()).append("Unknown tx-attribute=").append(txAttr).append(" on <ejb-name=").append(operation.getEjbComponent().getName()).append(", impl-class=").append(operation.getEjbComponent().getImplementationClass()).append(">.").append(operation.getSelector()).append(" using Required").toString());
      
      operation.setTxStrategy(mop.txController.getRequiredTxStrategy());
    }
  }
  
  /**
   * Binds the remote home, or its cluster stub, under the home JNDI name, then the local home
   * under the name built in setupCommonFeatures. A missing or empty name, or a failed bind,
   * records an error and leaves the other binding unaffected.
   */
  private void publishHomeInGlobalJNDI(MOPEjbComponent component)
  {
    if (component.getHomeInterfaceClass() != null) {
      // An empty name is treated the same as a missing one.
      if ((component.getHomeJndiName() == null) || ("".equals(component.getHomeJndiName()))) {
        error((new StringBuffer()).append("No JNDI name set for component <ejb-name=").append(component.getName()).append(", impl-class=").append(component.getImplementationClass().getName()).toString(), null);
      }
      else
      {
        if (log.isDebugEnabled()) {
          log.debug((new StringBuffer()).append("Publish (remote) home for ").append(component.getName()).append(" --> '").append(component.getHomeJndiName()).append("' : homeInterface=").append(component.getHomeInterfaceClass().getName()).toString());
        }
        
        try
        {
          // The cluster stub is bound only when the cluster manager is active and the component is
          // clustered; otherwise the plain home stub is bound.
          if ((mop.clusterManager.isActive()) && (component.isClustered()))
          {
            namingService.cossBind(component.getHomeJndiName(), component.getClusteredHomeStub());
          } else {
            namingService.cossBind(component.getHomeJndiName(), component.getEjbHomeObject());
          }
        }
        catch (Exception ex)
        {
          error((new StringBuffer()).append("Unable to bind remote home for component <ejb-name=").append(component.getName()).append(", impl-class=").append(component.getImplementationClass().getName()).append(" to JNDI name \"").append(component.getHomeJndiName()).append("\"").toString(), ex);
        }
      }
    }
    
    if (component.getLocalHomeInterfaceClass() != null) {
      if ((component.getLocalHomeJndiName() == null) || ("".equals(component.getLocalHomeJndiName())))
      {
        error((new StringBuffer()).append("No JNDI name set for component <ejb-name=").append(component.getName()).append(", impl-class=").append(component.getImplementationClass().getName()).toString(), null);
      }
      else
      {
        if (log.isDebugEnabled()) {
          log.debug((new StringBuffer()).append("Publish (local) home for ").append(component.getName()).append(" --> '").append(component.getLocalHomeJndiName()).append("' : homeInterface=").append(component.getLocalHomeInterfaceClass().getName()).toString());
        }
        
        try
        {
          namingService.cossBind(component.getLocalHomeJndiName(), component.getEjbLocalHomeObject());
        }
        catch (Exception ex)
        {
          error((new StringBuffer()).append("Unable to bind local home for component <ejb-name=").append(component.getName()).append(", impl-class=").append(component.getImplementationClass().getName()).append(" to JNDI name \"").append(component.getLocalHomeJndiName()).append("\"").toString(), ex);
        }
      }
    }
  }
  
  /**
   * Discards earlier errors, revokes each registration made in postInstall(), then unbinds every
   * home that publishing would have bound; each failure is recorded and does not stop the rest.
   */
  void uninstall()
  {
    reset();
    // Registrations are revoked before any home is unbound; a failed revoke is recorded and the
    // loop continues.
    for (int i = 0; i < terminators.size(); i++) {
      com.obnefen.eas.api.service.k ra = (com.obnefen.eas.api.service.k) terminators.get(i);
      try {
        ra.revokeRegistration();
      } catch (Exception ex) {
        error("unable to revoke MDB activation", ex);
      }
    }
    MOPEjbComponent[] components = getComponents();
    for (int i = 0; i < components.length; i++) {
      MOPEjbComponent component = components[i];
      if (log.isDebugEnabled())
        log.debug((new StringBuffer()).append("looking at ").append(component.getName()).toString());
      // Mirrors the publish checks: only a component with a home interface and a non-empty name is
      // unbound.
      if (((component.getHomeInterfaceClass() != null) && (component.getHomeJndiName() != null)) && (!"".equals(component.getHomeJndiName())))
      {
        if (log.isDebugEnabled()) {
          log.debug((new StringBuffer()).append("Unbinding remote home for <ejb-name=").append(component.getName()).append(", impl-class=").append(component.getImplementationClass().getName()).append(" --> ").append(component.getHomeJndiName()).toString());
        }
        
        try
        {
          namingService.cossUnbind(component.getHomeJndiName());
        }
        catch (Exception ex)
        {
          error((new StringBuffer()).append("Failed to unbind remote home for <ejb-name=").append(component.getName()).append(", impl-class").append(component.getImplementationClass().getName()).append(">").toString(), ex);
        }
      }
      
      if (((component.getLocalHomeInterfaceClass() != null) && (component.getLocalHomeJndiName() != null)) && (!"".equals(component.getLocalHomeJndiName())))
      {
        if (log.isDebugEnabled()) {
          log.debug((new StringBuffer()).append("Unbinding local home for <ejb-name=").append(component.getName()).append(", impl-class=").append(component.getImplementationClass()).append(" --> ").append(component.getLocalHomeJndiName()).toString());
        }
        
        try
        {
          namingService.cossUnbind(component.getLocalHomeJndiName());
        }
        catch (Exception ex)
        {
          error((new StringBuffer()).append("Failed to unbind local home for <ejb-name=").append(component.getName()).append(", impl-class=").append(component.getImplementationClass().getName()).append(">").toString(), ex);
        }
      }
    }
  }
  
  /**
   * Creates the component's java:comp context and stores it on the component, also binding a
   * UserTransaction for bean-managed sessions and message-driven beans. A failure records one
   * error; if creation itself fails the component gets no context.
   */
  private void createJavaCompEnv(MOPEjbComponent component)
  {
    try
    {
      Context compContext = namingService.createJavaCompEnv(component);
      component.setJavaCompContext(compContext);
      
      // The same bean-managed test as assignTxStrategy, but comparing transaction types with
      // equals.
      if ((((component.isSessionComponent()) && (((EjbSessionComponent)component).getTransactionType().equals(EjbSessionComponent.TX_TYPE_BEAN))) || ((component.isMessageDrivenComponent()) && (((EjbMessageDrivenComponent)component).getTransactionType().equals(EjbMessageDrivenComponent.TX_TYPE_BEAN)))))
      {
        if (log.isDebugEnabled()) {
          log.debug((new StringBuffer()).append("Binding UserTransaction for component ").append(component.getName()).toString());
        }
        
        // Bound in the component's own context, so only bean-managed components see a
        // UserTransaction there.
        Util.jndiBind(compContext, "java:comp/UserTransaction", mop.getComponentTransactionManager().getUserTransaction());
      }
    }
    catch (Exception ex)
    {
      error((new StringBuffer()).append("Unable to create java:comp/env for component <name=").append(component.getName()).append(", impl-class=").append(component.getImplementationClass().getName()).toString(), ex);
    }
  }
  
  /**
   * Gathers the MOPEjbComponent elements of every jar, in the jar list's iteration order, into one
   * array; with no jars or no components the array is empty.
   */
  private MOPEjbComponent[] getComponents()
  {
    ArrayList components = new ArrayList();
    for (Iterator ejbJars = mop.ejbJars.iterator(); ejbJars.hasNext();) {
      EjbJar ejbJar = (EjbJar) ejbJars.next();
      
      Class mopEjbComponentClass1 = mopEjbComponentClass;
      
      if (mopEjbComponentClass1 == null) try { mopEjbComponentClass1 = mopEjbComponentClass = Class.forName("com.obnefen.eas.ejb.metamodel.MOPEjbComponent"); } catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
      ModelElement[] results = ejbJar.selectModelElements(new TypePredicate(mopEjbComponentClass1));
      
      for (int i = 0; i < results.length; i++) {
        components.add(results[i]);
      }
    }
    // toArray fills the exactly sized array in list order.
    MOPEjbComponent[] asArray = new MOPEjbComponent[components.size()];
    components.toArray(asArray); return asArray;
  }
  
  /**
   * Returns the component's operations after removing each one from its model, so setup works from
   * this array while the component no longer lists them.
   */
  private EjbOperation[] fetchAndRemoveOperations(MOPEjbComponent component) {
    EjbOperation[] operations = component.getOperations();
    for (int i = 0; i < operations.length; i++) {
      component.removeModelElement(operations[i]);
    }
    return operations;
  }
  
  /**
   * Class of this class, cached by the static initializer for the logger.
   */
  static Class ownClass;
}
