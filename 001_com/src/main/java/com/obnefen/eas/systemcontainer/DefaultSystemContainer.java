/*
 * Runs one system container as a kernlet. Configure reads its settings from preferences. Init
 * captures a shared management state and publishes the container for management. Start creates the
 * child kernlets (JMS switch, replica space, transaction manager, connector, EJB and web
 * containers), builds a class loader, loads the model of each deployed archive and hands each
 * module to the matching container, while stop tears these down and closes the opened volumes. The
 * static globalState is pushed onto StateContext around the lifecycle steps so children run under
 * it. An optional file monitor calls restart when watched files change, and the inner
 * ManagementHelper mirrors start, stop and destroy as management notifications.
 */
package com.obnefen.eas.systemcontainer;

import com.obnefen.eas.api.a.ManagementState;
import com.obnefen.eas.api.a.StateContext;
import com.obnefen.eas.api.container.EjbContainer;
import com.obnefen.eas.api.container.J2EEComponentContainer;
import com.obnefen.eas.api.container.SystemContainer;
import com.obnefen.eas.api.container.SystemContainerRestartEvent;
import com.obnefen.eas.api.container.SystemManager;
import com.obnefen.eas.api.container.WebContainer;
import com.obnefen.eas.api.management.servermodel.J2EEApplicationImpl;
import com.obnefen.eas.api.metamodel.Connector;
import com.obnefen.eas.api.metamodel.EjbJar;
import com.obnefen.eas.api.metamodel.EmptyMetaModelVisitor;
import com.obnefen.eas.api.metamodel.EnterpriseArchive;
import com.obnefen.eas.api.metamodel.EnvironmentEntry;
import com.obnefen.eas.api.metamodel.J2EEModule;
import com.obnefen.eas.api.metamodel.JavaDumpVisitor;
import com.obnefen.eas.api.metamodel.MetaModelFactory;
import com.obnefen.eas.api.metamodel.MetaModelFactoryCreateOperations;
import com.obnefen.eas.api.metamodel.Namespace;
import com.obnefen.eas.api.metamodel.TagLibrary;
import com.obnefen.eas.api.metamodel.TypePredicate;
import com.obnefen.eas.api.metamodel.WebApplication;
import com.obnefen.eas.api.service.J2EEManagementService;
import com.obnefen.eas.cluster.replication.ReplicaSpaceKernlet;
import com.obnefen.eas.connector.kernlet.ConnectorArchitectureKernlet;
import com.obnefen.eas.modelbuilder.DeploymentParser;
import com.obnefen.eas.toolcommands.javac.JavacCommandImpl;
import com.obnefen.eas.util.AbstractEASKernlet;
import com.obnefen.eas.util.Util;
import com.obnefen.eas.util.f;
import com.obnefen.kernlet.Kernlet;
import com.obnefen.kernlet.KernletConfigurationException;
import com.obnefen.kernlet.KernletDestroyException;
import com.obnefen.kernlet.KernletInitException;
import com.obnefen.kernlet.KernletStartException;
import com.obnefen.kernlet.KernletStopException;
import com.obnefen.util.O;
import com.obnefen.util.a_2;
import com.obnefen.util.dir.DirHandle;
import com.obnefen.util.dir.DirHandleClassLoader;

import java.beans.beancontext.BeanContextServiceProvider;
import java.beans.beancontext.BeanContextServices;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TooManyListenersException;

import javax.management.InstanceNotFoundException;
import javax.management.JMException;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.Query;

import org.apache.log4j.Category;

/**
 *
 * This is the class that encapsulates logic for a specific system container (EJB + Web + JMS Switch).
 * <p/>
 * It contains an EJB container, a Web container and a JMS Switch.
 *
 * @see EjbContainer
 * @see WebContainer
 * @see com.obnefen.eas.jmsswitch.JMSSwitchKernlet
 */
public class DefaultSystemContainer extends AbstractEASKernlet implements SystemContainer, BeanContextServiceProvider {

    private static final Category log = Category.getInstance(DefaultSystemContainer.class.getName());

    /* Statics: */

    static final int DEFAULT_FILE_MONITOR_INTERVAL = 10000;
    /**
     * Run level applied by the constructor; setContainerRunLevel maps -1 to 8, the same value.
     */
    static final int DEFAULT_RUNLEVEL = 8;

    /**
     * Names of containers treated as kernel containers by default; doConfigure uses membership in
     * this set as the default for kernelContainer.
     */
    static final HashSet DEFAULT_KERNEL_CONTAINERS = new HashSet();

    static {
        // Read once when the class loads, so later changes to the property have no effect on this
        // set.
        String kernlets = System.getProperty("obnefen.kernel.containers");
        if (kernlets != null) {
            // Tokens are split on commas only and not trimmed, so "a, b" yields "a" and " b", and
            // " b" never matches a container named "b".
            StringTokenizer st = new StringTokenizer(kernlets, ",");
            while (st.hasMoreTokens()) {
                String system = st.nextToken();
                DEFAULT_KERNEL_CONTAINERS.add(system);
                if (DefaultSystemContainer.log.isDebugEnabled()) {
                    DefaultSystemContainer.log.debug(new StringBuffer().append("System ").append(system).append(" is a kernel system").toString());
                }
            }
        }
    }

    /* Locals */

    protected String containerName;
    protected String securityRealm;
    protected String description;
    protected String volumeInflateStrategy;
    /**
     * archiveDirHandles holds one directory per deployed archive from the repository service.
     * openedJars runs parallel to it: entry i is the volume root that findArchive opened for
     * archive i, or null. Both are closed in _doStop.
     */
    protected DirHandle[] archiveDirHandles;
    protected DirHandle[] openedJars;
    protected EjbContainer ejbContainer;
    protected WebContainer webContainer;
    protected ConnectorArchitectureKernlet connectorContainer;
    protected com.obnefen.eas.c.ComponentTransactionManager compTxManager;
    protected ReplicaSpaceKernlet replicaSpaceKernlet;
    /**
     * Class loader built by each start for application classes; _doStop invalidates it and sets it
     * to null, and addLibraryToClassPath appends to it.
     */
    protected DirHandleClassLoader classLoader;
    protected Kernlet jmsswitch;
    /**
     * Created by _doStart only when fileMonitoringEnabled is set; while it is null,
     * watchDescriptor does nothing.
     */
    protected O fileMonitor;
    /**
     * Files that contain deployment descriptors; a change to any of them makes the next restart
     * re-parse in-place deployments instead of loading their precompiled model.
     */
    protected HashSet filesContainingDescriptors = new HashSet();
    protected boolean fileMonitoringEnabled = false;
    /**
     * Value used only until doConfigure runs; doConfigure replaces it, defaulting to
     * DEFAULT_FILE_MONITOR_INTERVAL.
     */
    protected int fileMonitoringInterval = 5000;
    protected boolean kernelContainer;
    /**
     * True only during a restart triggered by a descriptor change; read by _doStart and reset by
     * handleFilesChanged.
     */
    protected boolean rebuildInplaceModels = false;

    protected ManagementHelper managementHelper;
    /**
     * Set by the ManagementHelper cluster check during doInit; createContainers reads it to decide
     * whether a ReplicaSpaceKernlet is added.
     */
    protected boolean clustered = false;

    /* Container state */
    protected static ManagementState globalState;
    /**
     * Wall-clock milliseconds taken in _doStart just before the child containers are created.
     */
    protected long startTime;


    /* Implementations of the various interface methods */
    public long getStartTime() {
        return this.startTime;
    }

    public ManagementState getRMIGlobalState() {
        // Shared by all instances because globalState is static; it stays null until the first
        // beforeInit.
        return DefaultSystemContainer.globalState;
    }


    /* Runs the child lifecycle methods with the global RMI state pushed */
    protected void initChildren() throws KernletInitException {
        // Each child lifecycle pass runs with globalState on top of the StateContext stack; the
        // finally pops it even when a child throws, keeping pushes and pops balanced.
        StateContext.pushState(DefaultSystemContainer.globalState);
        try {
            super.initChildren();
        } finally {
            StateContext.popState();
        }
    }

    protected void startChildren() throws KernletStartException {
        StateContext.pushState(DefaultSystemContainer.globalState);
        try {
            super.startChildren();
        } finally {
            StateContext.popState();
        }
    }

    protected void stopChildren() throws KernletStopException {
        StateContext.pushState(DefaultSystemContainer.globalState);
        try {
            super.stopChildren();
        } finally {
            StateContext.popState();
        }
    }

    protected void destoryChildren() throws KernletDestroyException {
        StateContext.pushState(DefaultSystemContainer.globalState);
        try {
            super.destroyChildren();
        } finally {
            StateContext.popState();
        }
    }

    /* Publishes the system container and its applications to J2EE management */
    class ManagementHelper {
        /**
         * Null if registration in the constructor failed, since that failure is only logged.
         */
        J2EESystemContainerMO systemContainerMBean;
        /**
         * J2EEApplicationImpl objects made by addEARToJ2EEManagement, kept so kernletDidStop can
         * unregister them.
         */
        ArrayList exportedApps = new ArrayList();
        J2EEManagementService managementService;

        ManagementHelper() throws JMException, MalformedObjectNameException {
            if (DefaultSystemContainer.log.isDebugEnabled()) {
                DefaultSystemContainer.log.debug(new StringBuffer().append("Creating ManagedObject for system-container ").append(DefaultSystemContainer.this.containerName).toString());
            }
            this.managementService = DefaultSystemContainer.this.getJ2EEManagementService();
            try {
                // The MBean gets an object name built from the server name part and the container
                // name. Any exception is logged and construction continues, so init does not fail
                // because of it.
                this.systemContainerMBean = new J2EESystemContainerMO(DefaultSystemContainer.this, this.managementService.getMBeanServer(), new ObjectName(com.obnefen.eas.api.management.servermodel.Util.createSystemContainerName(this.managementService.getServerNamePart(), DefaultSystemContainer.this.containerName, null)));
            } catch (Exception e) {
                DefaultSystemContainer.log.error(new StringBuffer().append("Failed to register system container (name=").append(DefaultSystemContainer.this.containerName).append(") with the J2EE Management System").toString(), e);
            }

            // The cluster check runs only when f.getDomainType() returns exactly this string;
            // otherwise clustered stays false.
            if (f.getDomainType().equals("Domain with clusters")) {
                this.checkForCluster();
            }

        }

        void checkForCluster() {
            // With a remote MBean server, the MBean query is tried first and any exception from it
            // falls back to the preferences scan; without one, only the preferences are used. A
            // failure of the last attempt is logged as a warning and leaves clustered unchanged.
            if (this.managementService.isRemoteMBeanServerAvailable()) {
                try {
                    this.checkForClusterUsingMBeans();
                } catch (Exception e) {
                    try {
                        this.checkForClusterUsingPreferences();
                    } catch (Exception e2) {
                        DefaultSystemContainer.log.warn("Failed to check for cluster spec", e2);
                    }
                }
            } else {
                try {
                    this.checkForClusterUsingPreferences();
                } catch (Exception e) {
                    DefaultSystemContainer.log.warn("Failed to check for cluster spec", e);
                }
            }

        }

        void checkForClusterUsingMBeans() throws Exception {
            // Matches each Cluster MBean in the domain whose SystemContainerName attribute ends
            // with this container's name, because finalSubString is a suffix match.
            ObjectName namePattern = new ObjectName(new StringBuffer().append(this.managementService.getDomainNamePart()).append(":").append("j2eeType=Cluster,*").toString());
            Set clusters = this.managementService.getMBeanServer().queryNames(namePattern, Query.finalSubString(Query.attr("SystemContainerName"), Query.value(DefaultSystemContainer.this.containerName)));
            // Exactly one match sets clustered to true; zero or several matches set it to false.
            DefaultSystemContainer.this.clustered = clusters.size() == 1;
        }

        void checkForClusterUsingPreferences() throws Exception {
            com.obnefen.eas.util.prefs.b clusters = f.getClustersPreferences(Util.getDomainName());
            String[] nodeNames = null;

            try {
                // If the cluster nodes cannot be listed, the error is logged and clustered keeps
                // its previous value.
                nodeNames = clusters.childrenNames();
            } catch (Exception e) {
                DefaultSystemContainer.log.error("Failed to load cluster definitions from ConfigRepository. Clustering will NOT be possible", e);
                return;
            }

            // The first cluster node whose systemContainerName equals this container's name sets
            // clustered to true; with no match the field is left unchanged, never set to false
            // here.
            for (int i = 0; i < nodeNames.length; ++i) {
                com.obnefen.eas.util.prefs.b clusterpref = clusters.node(nodeNames[i]);
                String cont = clusterpref.get("systemContainerName", "");
                if (DefaultSystemContainer.this.containerName.equals(cont)) {
                    DefaultSystemContainer.this.clustered = true;
                    return;
                }
            }

        }

        void addEARToJ2EEManagement(EnterpriseArchive ear) {
            if (DefaultSystemContainer.log.isDebugEnabled()) {
                DefaultSystemContainer.log.debug(new StringBuffer().append("Adding EAR (name=").append(ear.getName()).append(") to J2EEManagementService").toString());
            }

            if (DefaultSystemContainer.log.isDebugEnabled()) {
                DefaultSystemContainer.log.debug(new StringBuffer().append("Publishing EAR=").append(ear.getQualifiedName()).append(" for management").toString());
            }

            try {
                // The application's object name combines the EAR's qualified name, the server name
                // part and the container name; on failure the EAR is logged and not tracked for
                // later unregistering.
                J2EEApplicationImpl e = new J2EEApplicationImpl(DefaultSystemContainer.this.getJ2EEManagementService().getMBeanServer(), new ObjectName(com.obnefen.eas.api.management.servermodel.Util.createJ2EEApplicationName(ear.getQualifiedName(), DefaultSystemContainer.this.getJ2EEManagementService().getServerNamePart(), DefaultSystemContainer.this.containerName, null)));
                this.exportedApps.add(e);
            } catch (Exception ex) {
                DefaultSystemContainer.log.error(new StringBuffer().append("Unable to add EAR (name=").append(ear.getName()).append(") to the J2EEManagementService").toString(), ex);
            }

        }

        /**
         * Does nothing; management objects are removed only after the children have stopped, in
         * kernletDidStop.
         */
        void kernletWillStop() {
        }

        void kernletDidStart() {
            // Announces the running state, then signals that the state and deployedObjects
            // attributes changed so listeners can read them again.
            this.systemContainerMBean.sendNotification("j2ee.state.running", 1, new StringBuffer().append("SystemContainer ").append(DefaultSystemContainer.this.containerName).append(" did start").toString(), (Object)null);
            this.systemContainerMBean.sendAttributeChangedNotification("state");
            this.systemContainerMBean.sendAttributeChangedNotification("deployedObjects");
        }

        void kernletDidStop() {
            try {
                // Each tracked app is unregistered, and an app already missing from the MBean
                // server is skipped. Any other exception ends the loop and is logged as a warning,
                // leaving exportedApps uncleared.
                Iterator e = this.exportedApps.iterator();

                while (e.hasNext()) {
                    J2EEApplicationImpl app = (J2EEApplicationImpl)e.next();

                    try {
                        app.unregister();
                    } catch (InstanceNotFoundException ignored) {
                        ;
                    }
                }

                this.exportedApps.clear();
                this.systemContainerMBean.removeAllContent();
            } catch (Exception ex) {
                DefaultSystemContainer.log.warn(new StringBuffer().append("Failed to remove management objects from the Domain MBeanServer, when trying to stop system container: ").append(DefaultSystemContainer.this.containerName).toString(), ex);
            }

            // The stopped notifications are sent even when the cleanup above failed.
            this.systemContainerMBean.sendNotification("j2ee.state.stopped", 1, new StringBuffer().append("SystemContainer ").append(DefaultSystemContainer.this.containerName).append(" did stop").toString(), (Object)null);
            this.systemContainerMBean.sendAttributeChangedNotification("state");
            this.systemContainerMBean.sendAttributeChangedNotification("deployedObjects");
        }

        void kernletDidDestroy() {
            try {
                // Called from afterDestroy; the container's own MBean is unregistered only here,
                // so it survives stop and restart.
                this.systemContainerMBean.unregister();
            } catch (Exception e) {
                DefaultSystemContainer.log.error("Failed to unregister Managed Objects", e);
            }

        }
    }

    public DefaultSystemContainer() {
        // Defaults only; doConfigure may replace the run level from preferences.
        this.setRunLevel(DEFAULT_RUNLEVEL);
        this.setName("Default System Container");
    }

    /* Escapes regular expression metacharacters for the file monitor pattern */
    private String escape(String str) {
        // Puts a backslash before each of $ ( ) . [ \ ] ^ and copies every other character
        // unchanged, so "/opt/a.b/" becomes "/opt/a\.b/".
        StringBuffer buf = new StringBuffer();

        for (int i = 0; i < str.length(); ++i) {
            char c = str.charAt(i);
            switch (c) {
                case '$':
                case '(':
                case ')':
                case '.':
                case '[':
                case '\\':
                case ']':
                case '^':
                    buf.append('\\');
                    buf.append(c);
                    break;
                default:
                    buf.append(c);
            }
        }

        return buf.toString();
    }

    /**
     * Synchronized like restart, so a restart caused by changed files and a direct restart on the
     * same object do not overlap.
     */
    private synchronized void handleFilesChanged(List files) {
        Iterator err = files.iterator();

        try {
            while (err.hasNext()) {
                Object e = err.next();

                // A single changed descriptor file is enough to force re-parsing of in-place
                // deployments during this restart.
                if (this.filesContainingDescriptors.contains(e)) {
                    this.rebuildInplaceModels = true;
                }
            }

            // The restart runs even when none of the changed files is a descriptor; its failures
            // are only logged.
            this.restart();
        } catch (Exception e) {
            log.error("Error restarting", e);
        }

        // Reset after the restart, even a failed one, so later restarts load precompiled models
        // again.
        this.rebuildInplaceModels = false;
    }

    public boolean isClustered() {
        return this.clustered;
    }

    public String getClusterName() {
        // Repeats the cluster-preferences scan at every call and returns the name of the first
        // cluster node whose systemContainerName equals this container's name. Returns null when
        // the container is not clustered, when the nodes cannot be listed, or when no node
        // matches.
        if (this.clustered) {
            com.obnefen.eas.util.prefs.b clusters = f.getClustersPreferences(Util.getDomainName());
            String[] nodeNames = null;

            try {
                nodeNames = clusters.childrenNames();
            } catch (Exception e) {
                log.error("Failed to load cluster definitions from ConfigRepository. ", e);
                return null;
            }

            for (int i = 0; i < nodeNames.length; ++i) {
                com.obnefen.eas.util.prefs.b clusterpref = clusters.node(nodeNames[i]);
                String cont = clusterpref.get("systemContainerName", "");
                if (this.containerName.equals(cont)) {
                    return nodeNames[i];
                }
            }

            return null;
        } else {
            return null;
        }
    }

    /* Methods from the SystemContainer interface */

    public void setContainerName(String containerName) {
        this.containerName = containerName;
    }

    public String getContainerName() {
        return this.containerName;
    }

    /**
     * containerName is mandatory. runLevel is changed only when the preferences hold a value; the
     * -1000 default marks a missing key. kernelContainer defaults to whether the name is listed in
     * the obnefen.kernel.containers system property.
     */
    protected void doConfigure() throws KernletConfigurationException {
        /* containerName: */
        this.containerName = this.preferences.get("containerName", null);
        int runLevel = this.preferences.getInt("runLevel", -1000);
        if (runLevel != -1000) {
            this.setRunLevel(runLevel);
        }

        if (this.containerName == null) {
            throw new KernletConfigurationException(this, (Throwable)null, "No configuration parameter for containerName");
        }

        // findArchive compares the inflate strategy case-insensitively with "eager"; the default
        // LAZY, like any other value, leaves the inflate strategy property unset.
        this.securityRealm = this.preferences.get("securityRealm", "default");
        this.description = this.preferences.get("description", "");
        this.volumeInflateStrategy = this.preferences.get("volumeInflateStrategy", "LAZY");
        this.fileMonitoringEnabled = this.preferences.getBoolean("fileMonitoringEnabled", false);
        this.fileMonitoringInterval = this.preferences.getInt("fileMonitoringInterval", DEFAULT_FILE_MONITOR_INTERVAL);
        this.kernelContainer = this.preferences.getBoolean("kernelContainer", DEFAULT_KERNEL_CONTAINERS.contains(this.containerName));
    }

    public SystemContainer getSystemContainer() {
        // Returns this object; createContainers uses it to build the web container's name.
        return this;
    }

    public J2EEComponentContainer[] getComponentContainers() {
        // Collects the direct children that are component containers, in the order the kernlet
        // iterator yields them; children of other types are skipped.
        ArrayList list = new ArrayList();
        Iterator kernlets = this.iterator();

        while(kernlets.hasNext()) {
            Object kernlet = kernlets.next();
            if(kernlet instanceof J2EEComponentContainer) {
                list.add(kernlet);
            }
        }

        J2EEComponentContainer[] containers = new J2EEComponentContainer[list.size()];
        list.toArray(containers);
        return containers;
    }

    protected void createContainers() throws Exception {
        // The JMS switch and the EJB container are created only outside the web edition or for a
        // kernel container; both classes are loaded by name.
        if (!Util.isWebEdition() || this.isKernelContainer()) {
            try {
                this.jmsswitch = (Kernlet)Class.forName("com.obnefen.eas.jmsswitch.JMSSwitchKernlet").newInstance();
                this.add(this.jmsswitch);
                // Each child is added to this kernlet before its init, and any failure here is
                // logged and rethrown, which fails the start.
                this.jmsswitch.init();
            } catch (Exception e) {
                log.error("Error initializing system container", e);
                throw e;
            }
        }

        try {
            // Depends on clustered, which the management helper set during doInit.
            if (this.isClustered()) {
                this.replicaSpaceKernlet = new ReplicaSpaceKernlet();
                this.add(this.replicaSpaceKernlet);
                this.replicaSpaceKernlet.init();
            }
        } catch (Exception e) {
            log.error("Unable to create ReplicaSpace");
            throw e;
        }

        try {
            this.compTxManager = new com.obnefen.eas.c.ComponentTransactionManager();
            this.add(this.compTxManager);
            this.compTxManager.init();
        } catch (Exception e) {
            log.error("Unable to create ComponentTransactionManager", e);
            throw e;
        }

        try {
            this.connectorContainer = new ConnectorArchitectureKernlet();
            this.add(this.connectorContainer);
            // The connector kernlet is configured from the JCA preferences child node before its
            // init. Only KernletInitException is caught and logged here; other exceptions reach
            // the outer callers directly.
            this.connectorContainer.configure(this.preferences.node("JCA"));
            this.connectorContainer.init();
        } catch (KernletInitException e) {
            log.error("Unable to create Connector container", e);
            throw e;
        }

        try {
            if (!Util.isWebEdition() || this.isKernelContainer()) {
                this.ejbContainer = (EjbContainer)Class.forName("com.obnefen.eas.ejb.container.ReflectiveEjbContainer").newInstance();
                this.ejbContainer.setContainerName(this.getContainerName());
                this.add(this.ejbContainer);

                try {
                    // When EJB init fails, the EJB container is destroyed, its field is set to
                    // null and the method returns normally, so no web container is created during
                    // that start.
                    this.ejbContainer.init();
                } catch (KernletInitException e) {
                    try {
                        this.ejbContainer.destroy();
                    } finally {
                        this.ejbContainer = null;
                    }

                    return;
                }
            }

            this.webContainer = (WebContainer)Class.forName("com.obnefen.eas.web.container.ReflectiveWebContainer").newInstance();
            // The web container is named "web-" followed by this object's toString, which includes
            // the container name.
            this.webContainer.setContainerName(new StringBuffer().append("web-").append(this.getSystemContainer()).toString());
            this.add(this.webContainer);

            try {
                // A web container whose init fails is destroyed and nulled, but the start goes on
                // without it.
                this.webContainer.init();
            } catch (KernletInitException e) {
                try {
                    this.webContainer.destroy();
                } finally {
                    this.webContainer = null;
                }
            }

        } catch (Exception e) {
            log.error("Unable to create ejb/web container", e);
            throw e;
        }
    }

    /* overridden from superclass */

    protected void beforeInit() {
        super.beforeInit();
        // Only the first system container initialized in the JVM captures the state; later
        // instances reuse it.
        if (DefaultSystemContainer.globalState == null) {
            DefaultSystemContainer.globalState = StateContext.getState();
        }

    }

    protected void doInit() throws KernletInitException {
        super.doInit();
        // The service class is loaded by name once and cached in a static field; this container is
        // then registered as its provider, and getService answers the requests.
        Class c = serviceClass;
        if (c == null) {
            try {
                c = Class.forName("com.obnefen.eas.api.service.j");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }

            serviceClass = c;
        }

        this.addService(c, this);

        try {
            // Creating the helper also runs the cluster check, so clustered is known before start;
            // a failure here fails init.
            this.managementHelper = new ManagementHelper();
        } catch (Exception e) {
            log.error(new StringBuffer().append("Unable to prepare SystemContainer (name=").append(this.containerName).append(") for management: ").append(e.getMessage()).toString(), e);
            throw new KernletInitException(this, e, new StringBuffer().append("Unable to prepare SystemContainer (name=").append(this.containerName).append(") for management").toString());
        }
    }

    public synchronized void restart() throws Exception {
        // The same event object goes to the children twice: before the stop and, after
        // setAfterRestart, after the start. Exceptions from sending and from stop are ignored, but
        // a failing start propagates once the state has been popped.
        SystemContainerRestartEvent event = new SystemContainerRestartEvent(this);

        try {
            this.sendKernletEventToChildren(event);
        } catch (Exception ignored) {
            ;
        }

        try {
            StateContext.pushState(DefaultSystemContainer.globalState);

            try {
                this.stop();
            } catch (Exception ignored) {
                ;
            }

            this.start();
        } finally {
            StateContext.popState();
        }

        event.setAfterRestart();

        try {
            this.sendKernletEventToChildren(event);
        } catch (Exception ignored) {
            ;
        }

    }

    /**
     * Emits a SystemStartedEvent once the container has started.
     */
    protected void afterStart() {
        super.afterStart();
        this.handleKernletEvent(new SystemContainer.SystemStartedEvent(this));
    }

    /**
     * Begins the startup of the container, ie. starts the jmsswitch, ejb container,
     * connector container and web container.
     *
     * @throws KernletStartException
     */
    protected void doStart() throws KernletStartException {
        try {
            StateContext.pushState(DefaultSystemContainer.globalState);
            this._doStart();
        } finally {
            StateContext.popState();
        }

    }

    protected void _doStart() throws KernletStartException {
        if (log.isDebugEnabled()) {
            log.debug(new StringBuffer().append("doStart(): containerName=").append(this.containerName).append(" begin").toString());
        }

        ClassLoader ccl = Thread.currentThread().getContextClassLoader();
        // A previous stop invalidated its class loader. If that loader is still the thread's
        // context loader, it is replaced with this class's loader before anything else loads
        // classes.
        if (ccl instanceof DirHandleClassLoader && !((DirHandleClassLoader)ccl).isValid()) {
            Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
        }

        if (this.fileMonitoringEnabled) {
            try {
                // The monitor passes changed files to handleFilesChanged. Its single pattern is
                // the escaped canonical repository cache path with a trailing separator, followed
                // by .*, so it covers every file below that directory. An IOException leaves
                // fileMonitor null, and monitoring is off for this start.
                this.fileMonitor = new O(new O._anonymous_() {
                    public void filesChanged(List files) {
                        DefaultSystemContainer.this.handleFilesChanged(files);
                    }
                }, this.fileMonitoringInterval, new String[]{new StringBuffer().append(this.escape(new StringBuffer().append(Util.getRepositoryCache().getCanonicalPath()).append(File.separator).toString())).append(".*").toString()});
            } catch (IOException e) {
                log.error("Error creating FileMonitor", e);
            }
        }

        this.startTime = System.currentTimeMillis();

        try {
            this.createContainers();

            ClassLoader t2;
            // Kernel containers use the kernel module loader as the parent of the application
            // loader; other containers use the system class loader and also get the domain lib
            // jars.
            if (this.isKernelContainer()) {
                t2 = this.getKernel().getModuleClassLoader();
            } else {
                t2 = ClassLoader.getSystemClassLoader();
            }

            DirHandleClassLoader t1 = new DirHandleClassLoader(t2);
            // The new loader becomes the thread's context loader before the ORB classes, jars and
            // models are loaded, so everything built below resolves classes through it.
            Thread.currentThread().setContextClassLoader(t1);
            t1.setFileMonitor(this.fileMonitor);
            this.initORB(t1);
            if (!this.isKernelContainer()) {
                this.appendLibContentToClassPath(t1);
            }

            // Entries from obnefen.user.classpath are appended after the lib jars.
            t1.appendClasspath(System.getProperty("obnefen.user.classpath"));
            // The repository service supplies the deployed archive directories and the names of
            // archives newly added or removed; those names serve only the authorization calls at
            // the end.
            this.archiveDirHandles = this.getRepositoryService().getDeployedArchives(this.getContainerName());
            String[] t3 = this.getRepositoryService().getNewArchives(this.getContainerName());
            String[] deployedModels = this.getRepositoryService().getRemovedArchives(this.getContainerName());
            ArrayList newModels = new ArrayList();
            int i;
            if (this.archiveDirHandles != null) {
                this.openedJars = new DirHandle[this.archiveDirHandles.length];

                for (i = 0; i < this.archiveDirHandles.length; ++i) {
                    // Each archive gets an infl directory, which serves as the temp dir for
                    // inflating its volumes.
                    DirHandle tempDir = this.archiveDirHandles[i].createDir("infl");
                    boolean[] isInplaceDeployed = new boolean[1];
                    DirHandle applicationDir = this.findArchive(this.archiveDirHandles[i], tempDir, isInplaceDeployed);
                    this.openedJars[i] = applicationDir;
                    Properties props = new Properties();
                    props.setProperty("volume.temp.dir", tempDir.getFile().getPath());
                    props.setProperty("volume.jar.inflate.naming", "PATH");
                    props.setProperty("volume.jar.inflate.deflateOnClose", "false");
                    props.setProperty("volume.jar.inflate.deleteOnClose", "false");

                    try {
                        // Stub volumes are optional: an IOException when opening iiop.stubs or
                        // wsstubs is ignored and loading continues.
                        t1.addDir(this.archiveDirHandles[i].openVolume("iiop.stubs", props).getRootDir());
                    } catch (IOException ignored) {
                        ;
                    }

                    try {
                        File volume = this.archiveDirHandles[i].openVolume("wsstubs", props).getRootDir().getFile();
                        // Only regular files ending in .jar are taken; each is opened as its own
                        // volume under wsstubs/ and added to the class loader.
                        File[] stubs = volume.listFiles(new FileFilter() {
                            public boolean accept(File pathname) {
                                return pathname.isDirectory() ? false : (pathname.getName().endsWith(".jar") ? true : false);
                            }
                        });

                        for (int j = 0; j < stubs.length; ++j) {
                            t1.addDir(this.archiveDirHandles[i].openVolume(new StringBuffer().append("wsstubs/").append(stubs[j].getName()).toString(), props).getRootDir());
                        }
                    } catch (IOException ignored) {
                        ;
                    }

                    DeploymentParser parser = new DeploymentParser();
                    // Each archive gets a fresh parser and factory, bound to the new loader and to
                    // the current EJB and web containers.
                    ContainerMetaModelFactory metaModelFactory = new ContainerMetaModelFactory(this.ejbContainer, this.webContainer);
                    metaModelFactory.setClassLoader(t1);
                    parser.setModelFactory(metaModelFactory);
                    Object model;
                    // An in-place deployment is parsed again from its descriptors only when a
                    // watched descriptor changed, which sets rebuildInplaceModels, or when the
                    // obnefen.inplaceredeploy system property is true. Otherwise the model is
                    // loaded from the precompiled Model.class kept with the archive.
                    if (isInplaceDeployed[0] && (this.rebuildInplaceModels || Boolean.getBoolean("obnefen.inplaceredeploy"))) {
                        model = (J2EEModule)parser.buildModel(applicationDir, null, true, null, null);
                        if (model != null) {
                            ((J2EEModule)model).setInplaceDeployed(true);
                            // After re-parsing, the model is dumped and compiled into the archive
                            // directory, producing the Model.class that the else branch loads on
                            // later starts.
                            this.createModelDump((Namespace)model, this.archiveDirHandles[i].getFile());
                        }
                    } else {
                        // Loads the model from Model.class in the archive directory, the file that
                        // createModelDump writes.
                        model = (J2EEModule)parser.java2Model(applicationDir, this.archiveDirHandles[i].openFile("Model.class").getFile());
                    }

                    ((J2EEModule)model).setApplicationRootDir(this.archiveDirHandles[i]);
                    ((J2EEModule)model).setRootDir(applicationDir);
                    ((J2EEModule)model).setDeployedAppName(this.archiveDirHandles[i].getFile().getParentFile().getName());
                    // Models are collected here and assigned only after every archive has loaded;
                    // the deployed app name set just above is the name of the archive directory's
                    // parent, so an archive at .../shop/x gives "shop".
                    newModels.add(model);
                }
            }

            // Stored before assignModule runs, so addLibraryToClassPath and the next stop see this
            // start's loader.
            this.classLoader = t1;
            Iterator models = newModels.iterator();
            com.obnefen.eas.api.service.b t4 = this.getAuthorizationService();

            while (models.hasNext()) {
                J2EEModule m = (J2EEModule)models.next();
                this.resolveEnvEntries(m);
                this.assignModule(m);
                if (t4 != null) {
                    // Authorization learns of a deploy only for models whose name appears in the
                    // new-archives list; each removed archive name is reported as undeployed
                    // whether or not any model was loaded.
                    for (int j = 0; j < t3.length; ++j) {
                        if (t3[j].equals(m.getName())) {
                            t4.appDeployed(m);
                        }
                    }
                }
            }

            for (i = 0; i < deployedModels.length; ++i) {
                if (t4 != null) {
                    t4.appUndeployed(deployedModels[i]);
                }
            }

            if (this.managementHelper != null) {
                this.managementHelper.kernletDidStart();
            }

        } catch (Throwable e) {
            // Any Throwable, including errors from loading classes by name, is logged and wrapped
            // in KernletStartException.
            log.error(new StringBuffer().append("Failed to start system-container (name=").append(this.getContainerName()).append(")").toString(), e);
            throw new KernletStartException(this, e, new StringBuffer().append("Failed to start system-container (name=").append(this.getContainerName()).append(")").toString());
        }

        log.info(new StringBuffer().append("System container \"").append(this.getContainerName()).append("\" started").toString());
    }

    protected void appendLibContentToClassPath(DirHandleClassLoader t1) {
        // The jars in lib/share are added before those in lib/<server name> of the domain
        // directory.
        this.appendLibContentToClassPath(t1, new File(new File(Util.getFile("obnefen.domain.dir"), "lib"), "share"));
        this.appendLibContentToClassPath(t1, new File(new File(Util.getFile("obnefen.domain.dir"), "lib"), Util.getServerName()));
    }

    protected void appendLibContentToClassPath(DirHandleClassLoader t1, File libDir) {
        // Accepts names ending in .jar or .zip. listFiles returns null for a missing directory,
        // which is then skipped.
        File[] jars = libDir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return !name.endsWith(".jar") && !name.endsWith(".zip") ? false : true;
            }
        });
        if (jars != null) {
            for (int i = 0; i < jars.length; ++i) {
                try {
                    // Each jar is opened as a volume; a jar that fails is logged and skipped, and
                    // the rest are still added.
                    t1.addDir(com.obnefen.util.dir.Volume.openVolume(jars[i], (Properties)null).getRootDir());
                    if (log.isDebugEnabled()) {
                        log.debug(new StringBuffer().append("Added ").append(jars[i].getPath()).append(" to classpath").toString());
                    }
                } catch (Exception e) {
                    log.warn(new StringBuffer().append("Unable to add ").append(jars[i].getPath()).append(" to classpath").toString(), e);
                }
            }
        }

    }

    /**
     * Cache of the envEntries preference node, built on first use and then reused, so later
     * changes to that node are not seen.
     */
    Map envEntries = null;

    public Map getEnvEntries() {
        try {
            if (this.envEntries == null) {
                com.obnefen.eas.util.prefs.b e = this.preferences.node("envEntries");
                // The map is assigned before the keys are read, so if reading fails, later calls
                // return this empty map instead of trying again.
                this.envEntries = new HashMap();
                String[] t3 = e.keys();

                for (int i = 0; i < t3.length; ++i) {
                    String key = t3[i];
                    String value = e.get(key, null);
                    this.envEntries.put(key, value);
                }
            }

            return this.envEntries;
        } catch (com.obnefen.eas.util.prefs.a ex) {
            log.warn("Failed to resolve env-entries", ex);
            return null;
        }
    }

    private void resolveEnvEntries(J2EEModule m) throws a_2 {
        this.getEnvEntries();
        // Errors are collected over the whole visit and thrown together once it ends.
        final a_2 errors = new a_2("assign env entries");
        (new EmptyMetaModelVisitor() {
            public void visit(EnvironmentEntry entry) {
                Object v = entry.getValueAsObject();
                // Only entries with no value are filled, from the preference whose key is the
                // entry's name.
                if (v == null) {
                    String value = (String)DefaultSystemContainer.this.getEnvEntries().get(entry.getName());
                    if (value != null) {
                        // The preference value has the form type:value, and only the part after
                        // the first colon is set, so "java.lang.Integer:42" sets "42" and "a:b:c"
                        // sets "b:c". A value with no colon is logged and recorded as an error.
                        int builder = value.indexOf(":");
                        if (builder == -1) {
                            DefaultSystemContainer.log.error(new StringBuffer().append("Illegal preference value for env-entry binding: \"").append(value).append("\"").toString());
                            errors.add(new StringBuffer().append("Illegal preference value for env-entry binding \"").append(value).append("\"").toString());
                            return;
                        }

                        String type = value.substring(0, builder);
                        String ent = value.substring(builder + 1);
                        if (DefaultSystemContainer.log.isDebugEnabled()) {
                            DefaultSystemContainer.log.debug(new StringBuffer().append("Setting value of env-entry \"").append(entry.getName()).append("\" to \"").append(ent).append("\"").toString());
                        }

                        entry.setValue(ent.toString());
                    }
                }

            }
        }).applyTo(m);
        if (!errors.isEmpty()) {
            throw errors;
        }
    }

    private void initORB(DirHandleClassLoader t1) {
        String orbClass = null;
        // The ORB class named by the system property is used when set; otherwise a built-in
        // default name is used.
        if (orbClass == null) {
            orbClass = System.getProperty("org.omg.CORBA.ORBClass");
        }

        if (orbClass == null) {
            orbClass = "dk.allavan.corba.core.ORB";
        }

        try {
            Class e = Class.forName(orbClass);
            // The class is loaded through this class's loader and registered in the new loader
            // under its name, so applications resolve that name to the same class object.
            t1.addClass(orbClass, e);
        } catch (ClassNotFoundException ex) {
            log.warn(new StringBuffer().append("unable to load ORB class ").append(orbClass).toString());
        }

        String singletonORBClassName = System.getProperty("org.omg.CORBA.ORBSingletonClass");
        if (singletonORBClassName == null) {
            singletonORBClassName = "dk.allavan.corba.core.SingletonORB";
        }

        try {
            Class e1 = Class.forName(singletonORBClassName);
            t1.addClass(singletonORBClassName, e1);
        } catch (ClassNotFoundException ex) {
            log.warn(new StringBuffer().append("unable to load ORB class ").append(singletonORBClassName).toString());
        }

    }

    /* protected */
    protected void doStop() throws KernletStopException {
        try {
            StateContext.pushState(DefaultSystemContainer.globalState);
            this._doStop();
        } finally {
            StateContext.popState();
        }

    }

    protected void _doStop() throws KernletStopException {
        // The superclass stop runs first, before the file monitor and the children are dismantled.
        super.doStop();
        if (log.isDebugEnabled()) {
            log.debug(new StringBuffer().append("doStop(): containerName=").append(this.containerName).append(" BEGIN").toString());
        }

        if (this.fileMonitor != null) {
            // The watches and the descriptor set are cleared so the next start rebuilds them from
            // the modules it assigns.
            this.fileMonitor.clear();
            this.filesContainingDescriptors.clear();
            this.fileMonitor.stop();
            this.fileMonitor = null;
        }

        if (this.managementHelper != null) {
            this.managementHelper.kernletWillStop();
        }

        // Children are destroyed in this order: EJB, web, connector, transaction manager, replica
        // space, JMS switch. Each destroy failure is logged, and the finally always removes the
        // child and nulls its field, so the next start creates fresh ones.
        if (this.ejbContainer != null) {
            try {
                this.ejbContainer.destroy();
            } catch (Exception e) {
                log.warn(new StringBuffer().append("Failed to destroy ejb container for system=").append(this.containerName).toString(), e);
            } finally {
                this.remove(this.ejbContainer);
                this.ejbContainer = null;
            }
        }

        if (this.webContainer != null) {
            try {
                this.webContainer.destroy();
            } catch (Exception e) {
                log.warn(new StringBuffer().append("Failed to destroy web container for system=").append(this.containerName).toString(), e);
            } finally {
                this.remove(this.webContainer);
                this.webContainer = null;
            }
        }

        if (this.connectorContainer != null) {
            try {
                this.connectorContainer.destroy();
            } catch (Exception e) {
                log.warn(new StringBuffer().append("Failed to destroy connector container for system=").append(this.containerName).toString(), e);
            } finally {
                this.remove(this.connectorContainer);
                this.connectorContainer = null;
            }
        }

        if (this.compTxManager != null) {
            try {
                this.compTxManager.destroy();
            } catch (Exception e) {
                log.warn(new StringBuffer().append("Failed to destroy component tx manager for system=").append(this.containerName).toString(), e);
            } finally {
                this.remove(this.compTxManager);
                this.compTxManager = null;
            }
        }

        if (this.replicaSpaceKernlet != null) {
            try {
                this.replicaSpaceKernlet.destroy();
            } catch (Exception e) {
                log.warn(new StringBuffer().append("Failed to destroy repiicaspace for system=").append(this.containerName).toString(), e);
            } finally {
                this.remove(this.replicaSpaceKernlet);
                this.replicaSpaceKernlet = null;
            }
        }

        if (this.jmsswitch != null) {
            try {
                this.jmsswitch.destroy();
            } catch (Exception e) {
                log.warn(new StringBuffer().append("Failed to destroy JMS switch for system=").append(this.containerName).toString(), e);
            } finally {
                this.remove(this.jmsswitch);
                this.jmsswitch = null;
            }
        }

        int i;
        // The volumes opened by findArchive are closed first, then the volume of each archive
        // directory.
        if (this.openedJars != null) {
            if (log.isDebugEnabled()) {
                log.debug(new StringBuffer().append("Found ").append(this.openedJars.length).append(" opened jars").toString());
            }

            for (i = 0; i < this.openedJars.length; ++i) {
                if (this.openedJars[i] != null) {
                    try {
                        log.debug(new StringBuffer().append("Closing opened jar: ").append(this.openedJars[i]).toString());
                        this.openedJars[i].getVolume().close();
                    } catch (IOException e) {
                        log.error("Error closing jar", e);
                    }
                }
            }
        }

        if (this.archiveDirHandles != null) {
            for (i = 0; i < this.archiveDirHandles.length; ++i) {
                try {
                    this.archiveDirHandles[i].getVolume().close();
                } catch (IOException e) {
                    log.warn("doStop - archiveDirHandles.close() failed", e);
                }
            }
        }

        this.archiveDirHandles = null;
        // The context loader is reset only if it is this container's loader; the loader is then
        // invalidated, which the next _doStart checks for.
        if (Thread.currentThread().getContextClassLoader() == this.classLoader) {
            Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
        }

        if (this.classLoader != null) {
            this.classLoader.invalidate();
            this.classLoader = null;
        }

        if (this.managementHelper != null) {
            // Management objects are removed only after the children and volumes are gone.
            this.managementHelper.kernletDidStop();
        }

        // Thread pool workers are marked for expiry on stop unless the system property
        // com.obnefen.eas.threadpool.expireonstop is set to something other than "true".
        if ("true".equals(System.getProperty("com.obnefen.eas.threadpool.expireonstop", "true"))) {
            if (log.isDebugEnabled()) {
                log.debug("doStop(): expiring all threads in all threadpools");
            }

            com.obnefen.eas.threadpool.b.markExpireWorkersBefore();
        }

        if (log.isDebugEnabled()) {
            log.debug(new StringBuffer().append("doStop(): containerName=").append(this.containerName).append(" END").toString());
        }

        log.info(new StringBuffer().append("System container \"").append(this.getContainerName()).append("\" stopped").toString());
    }

    protected void afterDestroy() {
        super.afterDestroy();
        // The container's own MBean is unregistered only at destroy.
        if (this.managementHelper != null) {
            this.managementHelper.kernletDidDestroy();
        }

    }

    protected boolean childFailedToInit(Kernlet k, KernletInitException e) {
        // Both failure hooks give the same answer for every child and exception: false for init,
        // true for stop.
        return false;
    }

    protected boolean childFailedToStop(Kernlet k, KernletStopException e) {
        return true;
    }

    protected DirHandle findArchive(DirHandle archiveDir, DirHandle tempDir, boolean[] isInplaceDeployed) throws IOException {
        // Entries are checked in the order that list returns them, and the first usable one wins.
        // An .ear, .jar, .war or .rar entry is opened as a volume inside the archive directory,
        // and a .link entry names a directory elsewhere. Other entries are skipped, and null means
        // none was usable.
        String[] entries = archiveDir.list();
        Properties props = new Properties();
        props.setProperty("volume.temp.dir", tempDir.getFile().getPath());
        props.setProperty("volume.jar.inflate.naming", "PATH");
        props.setProperty("volume.jar.inflate.deflateOnClose", "false");
        // The inflate strategy is set only for eager, compared case-insensitively.
        if ("eager".equalsIgnoreCase(this.volumeInflateStrategy)) {
            props.setProperty("volume.jar.inflate.strategy", "EAGER");
        }

        for (int i = 0; i < entries.length; ++i) {
            String entryPath = entries[i];
            DirHandle volumRootDir = null;
            if (!entryPath.endsWith(".ear") && !entryPath.endsWith(".jar") && !entryPath.endsWith(".war") && !entryPath.endsWith(".rar")) {
                if (entryPath.endsWith(".link")) {
                    // isInplaceDeployed is an out parameter; it is set before the link is read, so
                    // it stays true even if opening the directory then fails.
                    isInplaceDeployed[0] = true;
                    File linkFile = archiveDir.openFile(entryPath).getFile();
                    BufferedReader buf = new BufferedReader(new FileReader(linkFile));
                    String firstLine;
                    try {
                        firstLine = buf.readLine();
                    } finally {
                        buf.close();
                    }
                    File inflatedDirectory;
                    // A first line starting with .. is resolved against the archive directory, so
                    // ../src/app under /repo/a gives /repo/a/../src/app; any other line is used as
                    // a path on its own.
                    if (firstLine.startsWith("..")) {
                        inflatedDirectory = new File(archiveDir.getFile(), firstLine);
                    } else {
                        inflatedDirectory = new File(firstLine);
                    }

                    if (log.isDebugEnabled()) {
                        log.debug(new StringBuffer().append("reading ").append(linkFile).append(" => ").append(inflatedDirectory).toString());
                    }

                    volumRootDir = com.obnefen.util.dir.Volume.openVolume(inflatedDirectory, props).getRootDir();
                }
            } else {
                archiveDir.open(entryPath);
                props.setProperty("volume.jar.inflate.deleteOnClose", "false");
                volumRootDir = archiveDir.openVolume(entryPath, props).getRootDir();
            }

            if (volumRootDir != null) {
                return volumRootDir;
            }
        }

        return null;
    }

    /**
     * Add descriptor file to filemonitor for later restart
     *
     * @param d the descriptor file to watch
     */
    protected void watchDescriptor(com.obnefen.util.dir.FileHandle d) {
        // Without monitoring, descriptors are neither watched nor recorded, so a re-parse can then
        // come only from the obnefen.inplaceredeploy property.
        if (this.fileMonitor == null) {
            return;
        }

        try {
            if (d != null) {
                // The file containing the descriptor is recorded and watched, not the descriptor
                // handle itself.
                File e = d.getContainingFile();
                this.filesContainingDescriptors.add(e);
                this.fileMonitor.watch(e);
            }
        } catch (IOException ex) {
            // An IOException is logged, and the descriptor then goes unwatched.
            log.error(new StringBuffer().append("Could not open descriptor: ").append(d).toString());
        }

    }

    protected void assignModule(J2EEModule m) throws Exception {
        // Modules are dispatched by type and their main descriptor is watched; an EJB jar is given
        // to both the EJB and the web container.
        if (m instanceof Connector) {
            this.connectorContainer.addConnector((Connector)m);
            this.watchDescriptor(m.getRootDir().openFile("META-INF/ra.xml"));
        } else if (m instanceof EjbJar) {
            this.ejbContainer.addEjbJar((EjbJar)m);
            this.webContainer.addEjbJar((EjbJar)m);
            this.watchDescriptor(m.getRootDir().openFile("META-INF/ejb-jar.xml"));
        } else if (m instanceof WebApplication) {
            this.webContainer.addWebApplication((WebApplication)m);
            this.watchDescriptor(m.getRootDir().openDir("WEB-INF").openFile("web.xml"));
            // The descriptor of each tag library in the web application is also watched, at its
            // declared location.
            Class c = tagLibraryClass;
            if (c == null) {
                try {
                    c = Class.forName("com.obnefen.eas.api.metamodel.TagLibrary");
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }

                tagLibraryClass = c;
            }

            TagLibrary[] tagLibraries = (TagLibrary[])m.selectModelElements(new TypePredicate(c), new TagLibrary[0]);

            for (int j = 0; j < tagLibraries.length; ++j) {
                this.watchDescriptor(m.getRootDir().openFile(tagLibraries[j].getLocation()));
            }
        } else if (m instanceof EnterpriseArchive) {
            EnterpriseArchive ear = (EnterpriseArchive) m;
            if (this.managementHelper != null) {
                this.managementHelper.addEARToJ2EEManagement(ear);
            }

            J2EEModule[] earModules = ear.getModules();

            // Each EAR module shares the EAR's application root, gets a root opened as a volume at
            // its URI inside the EAR, and is assigned recursively.
            for (int j1 = 0; j1 < earModules.length; ++j1) {
                earModules[j1].setApplicationRootDir(m.getApplicationRootDir());
                earModules[j1].setRootDir(m.getRootDir().openVolume(earModules[j1].getURI(), (Properties) null).getRootDir());
                this.assignModule(earModules[j1]);
            }

            this.watchDescriptor(m.getRootDir().openFile("META-INF/application.xml"));
        }

        if (this.fileMonitor != null) {
            // obnefen-app-conf.xml is watched only for top-level modules, those without an owner.
            if (m.getOwner() == null) {
                this.watchDescriptor(m.getRootDir().openFile("META-INF/obnefen-app-conf.xml"));
            }

            // Monitored files are added for this module and for each module element selected
            // within it; a nested module assigned recursively repeats this for itself.
            this.addMonitoredFiles(m);
            Class moduleClass = j2eeModuleClass;
            if (moduleClass == null) {
                try {
                    moduleClass = Class.forName("com.obnefen.eas.api.metamodel.J2EEModule");
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }

                j2eeModuleClass = moduleClass;
            }

            J2EEModule[] subModules = (J2EEModule[])m.selectModelElements(new TypePredicate(moduleClass), new J2EEModule[0]);

            for (int i = 0; i < subModules.length; ++i) {
                this.addMonitoredFiles(subModules[i]);
            }
        }

    }

    private void addMonitoredFiles(J2EEModule m) {
        // Paths from getMonitoredFiles are opened relative to the module root, and each one is
        // watched as a descriptor.
        String[] filesToAdd = m.getMonitoredFiles();

        for (int i = 0; i < filesToAdd.length; ++i) {
            this.watchDescriptor(m.getRootDir().openFile(filesToAdd[i]));
        }

    }

    public MetaModelFactoryCreateOperations getMetaModelFactoryCreateOperations(MetaModelFactory f) {
        return null;
    }

    public String toString() {
        return new StringBuffer().append(super.toString()).append(", containerName=").append(this.containerName).toString();
    }

    void createModelDump(Namespace m, File dir) throws IOException {
        // Model.java is written into the given directory, and javac later compiles it there.
        File javaFile = new File(dir, "Model.java");
        (new JavaDumpVisitor(new PrintWriter(new FileOutputStream(javaFile)))).applyTo(m);
        String installDirPath = System.getProperty("obnefen.install.dir");
        // Without obnefen.install.dir, the error is logged and Model.java stays uncompiled, so no
        // Model.class is written.
        if (installDirPath == null) {
            log.error("Install dir not set");
        } else {
            File installDir = new File(installDirPath);
            if (log.isDebugEnabled()) {
                log.debug(new StringBuffer().append("Install dir: \"").append(installDir.getPath()).append("\"").toString());
            }

            JavacCommandImpl compiler = new JavacCommandImpl();

            try {
                // The class path joins api.jar, launcher.jar and kernel.jar from the install lib
                // directory with the platform path separator.
                compiler.setClassPath(new StringBuffer().append(installDir.getPath()).append(File.separator).append("lib").append(File.separator).append("api.jar").append(File.pathSeparator).append(installDir.getPath()).append(File.separator).append("lib").append(File.separator).append("launcher.jar").append(File.pathSeparator).append(installDir.getPath()).append(File.separator).append("lib").append(File.separator).append("kernel.jar").toString());
                compiler.setDestDir(dir.getPath());
                compiler.setExtDir(System.getProperty("java.ext.dirs"));
                compiler.setSourceFiles(new String[]{javaFile.getPath()});
                // Compilation runs only if the command validates; errors are logged and do not
                // reach _doStart.
                if (compiler.validate()) {
                    compiler.execute();
                }
            } catch (Exception e) {
                log.error("Error compiling model", e);
            }

        }
    }

    /**
     * Adds the library <code>name</code> from the shared or the server specific
     * lib directory to the current classpath.
     */
    public void addLibraryToClassPath(String name, boolean shared) throws IllegalArgumentException {
        // For kernel containers the call does nothing.
        if (!this.isKernelContainer()) {
            File libDir;
            if (shared) {
                libDir = new File(new File(Util.getFile("obnefen.domain.dir"), "lib"), "share");
            } else {
                libDir = new File(new File(Util.getFile("obnefen.domain.dir"), "lib"), Util.getServerName());
            }

            File f = new File(libDir, name);

            try {
                // Uses the loader of the current start. Before start or after stop classLoader is
                // null, and the resulting exception is wrapped in IllegalArgumentException like
                // any other failure.
                this.classLoader.addDir(com.obnefen.util.dir.Volume.openVolume(f, (Properties)null).getRootDir());
                if (log.isDebugEnabled()) {
                    log.debug(new StringBuffer().append("Added ").append(f.getPath()).append(" to classpath").toString());
                }
            } catch (Exception e) {
                log.warn(new StringBuffer().append("Unable to add ").append(f.getPath()).append(" to classpath").toString(), e);
                throw new IllegalArgumentException(new StringBuffer().append("Unable to add ").append(f.getPath()).append(" to classpath: ").append(e.getMessage()).toString());
            }
        }
    }

    /* Remove system-container for domain managers configuration */
    protected void remove() throws Exception {
        BeanContextServices bcs = null;
        // The SystemManager service is requested from this kernlet's bean context with a new
        // Object as requestor; a TooManyListenersException is logged and nothing is removed.
        bcs = (BeanContextServices) this.getBeanContext();
        SystemManager systemManager;
        try {
            Object e = new Object();
            Class t = systemManagerClass;
            if (t == null) {
                try {
                    t = Class.forName("com.obnefen.eas.api.container.SystemManager");
                } catch (ClassNotFoundException ex) {
                    throw new NoClassDefFoundError(ex.getMessage());
                }

                systemManagerClass = t;
            }

            systemManager = (SystemManager) bcs.getService(this, e, t, (Object) null, this);
        } catch (TooManyListenersException ex) {
            log.error("Unable to discover SystemManager Service", ex);
            return;
        }

        systemManager.removeSystemContainer(this.getContainerName());
    }

    /* Begin property setter and getters for System Container */

    public void setDescription(String desc) {
        this.description = desc;
        // Each setter updates both the field and the preference, so the next doConfigure reads
        // back the same value.
        this.preferences.put("description", desc);
    }

    public String getDescription() {
        return this.description;
    }

    public void setSecurityRealm(String realm) {
        this.securityRealm = realm;
        this.preferences.put("securityRealm", realm);
    }

    public void setVolumeInflateStrategy(String strategy) {
        this.volumeInflateStrategy = strategy;
        this.preferences.put("volumeInflateStrategy", strategy);
    }

    public String getSecurityRealm() {
        return this.securityRealm;
    }

    public String getVolumeInflateStrategy() {
        return this.volumeInflateStrategy;
    }

    public void setContainerRunLevel(int runLevel) {
        int rl = runLevel;
        // -1 stands for the default and is stored as 8, the value of DEFAULT_RUNLEVEL.
        if (runLevel == -1) {
            rl = 8;
        }

        this.preferences.putInt("runLevel", rl);
        this.setRunLevel(rl);
    }

    public int getContainerRunLevel() {
        return this.getRunLevel();
    }

    public void setFileMonitoringEnabled(boolean enabled) {
        this.fileMonitoringEnabled = enabled;
        this.preferences.putBoolean("fileMonitoringEnabled", enabled);
    }

    public boolean isFileMonitoringEnabled() {
        return this.fileMonitoringEnabled;
    }

    public void setFileMonitoringInterval(int interval) {
        this.fileMonitoringInterval = interval;
        this.preferences.putInt("fileMonitoringInterval", interval);
    }

    public int getFileMonitoringInterval() {
        return this.fileMonitoringInterval;
    }

    public void setKernelContainer(boolean b) {
        this.kernelContainer = b;
        this.preferences.putBoolean("kernelContainer", b);
    }

    public boolean isKernelContainer() {
        return this.kernelContainer;
    }

    /* End property setter and getters for System Container */

    /** BeanContextServiceProvider */

    List inbound = new ArrayList();
    /**
     * Classes loaded lazily by name and cached in these static fields by doInit, getService,
     * assignModule and remove.
     */
    static Class serviceClass;
    static Class tagLibraryClass;
    static Class j2eeModuleClass;
    static Class systemManagerClass;

    public synchronized void registerInboundMessagingProvider(BeanContextServiceProvider prov) {
        // Providers are kept in registration order, and getService asks them in that order;
        // release removes one matching entry.
        this.inbound.add(prov);
    }

    public synchronized void releaseInboundMessagingProvider(BeanContextServiceProvider prov) {
        this.inbound.remove(prov);
    }

    public Iterator getCurrentServiceSelectors(BeanContextServices services, Class requestedClass) {
        return (new ArrayList()).iterator();
    }

    /**
     * A request for the class cached in serviceClass is passed to the registered providers, and
     * the first non-null answer is returned; any other class, or no answer, gives null. The
     * parameter serviceClass hides the static field, hence the qualified name above.
     */
    public synchronized Object getService(BeanContextServices services, Object requestor, Class serviceClass, Object serviceSelector) {
        Class c = DefaultSystemContainer.serviceClass;
        if (c == null) {
            try {
                c = Class.forName("com.obnefen.eas.api.service.j");
            } catch (ClassNotFoundException ex) {
                throw new NoClassDefFoundError(ex.getMessage());
            }

            DefaultSystemContainer.serviceClass = c;
        }

        if (serviceClass == c) {
            for (int i = 0; i < this.inbound.size(); ++i) {
                BeanContextServiceProvider e = (BeanContextServiceProvider) this.inbound.get(i);
                Object service = e.getService(services, requestor, serviceClass, serviceSelector);
                if (service != null) {
                    return service;
                }
            }

            return null;
        } else {
            return null;
        }
    }

    public void releaseService(BeanContextServices services, Object requestor, Object service) {
    }

}
