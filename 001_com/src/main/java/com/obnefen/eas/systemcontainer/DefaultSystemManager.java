/*
 * Creates, configures and manages named system containers that live as child kernlets of this
 * kernlet, and offers itself as the SystemManager service. Every operation that takes a name goes
 * through lookupSystemContainer, which scans the child collection and throws
 * IllegalArgumentException when nothing matches. Creating a container loads a class by name,
 * writes its settings to a preferences node at "kernlets/<name>", configures it from that node,
 * adds it as a child, then initializes and starts it. Removing a container drops the same node
 * again. Create, remove and getService are synchronized on this object; start, stop and restart
 * are not. Failures are logged and mostly rethrown as a plain Exception that carries only the
 * original message.
 */
package com.obnefen.eas.systemcontainer;

import com.obnefen.eas.api.container.SystemContainer;
import com.obnefen.eas.api.container.SystemManager;
import com.obnefen.eas.api.service.J2EEManagementService;
import com.obnefen.eas.util.AbstractEASKernlet;
import com.obnefen.eas.util.prefs.b;
import com.obnefen.kernlet.Kernlet;
import com.obnefen.kernlet.KernletInitException;
import com.obnefen.kernlet.KernletStartException;
import com.obnefen.kernlet.KernletStopException;

import java.beans.beancontext.BeanContextServiceProvider;
import java.beans.beancontext.BeanContextServices;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Category;

/**
 * Acts at once as a kernlet, as the SystemManager implementation, as its management interface and
 * as a bean-context service provider that hands out this same object.
 */
public class DefaultSystemManager
        extends AbstractEASKernlet
        implements SystemManager, DefaultSystemManagerMBean, BeanContextServiceProvider {
    /**
     * Used for logging.
     */
    private static final Category log = Category.getInstance(DefaultSystemManager.class);

    /**
     * Construct a new instance.
     */
    public DefaultSystemManager() {
        setName("DefaultSystemManager");

        // The run level is fixed here in the constructor; doConfigure below is empty and reads
        // nothing from preferences.
        setRunLevel(9);
    }


    /**
     * Configure this Kernlet.
     */

    protected void doConfigure() {
    }

    /**
     * Locate the system container with the specified name in the
     * child kernlet collection.
     *
     * @param name of system container to be found.
     * @return instance of found systemcontainer.
     * @throws IllegalArgumentException if no systemContainer is found.
     */
    protected SystemContainer lookupSystemContainer(String name) {
        // The null check comes first because name.equals is called below, and it uses the same
        // exception type as "not found", so callers that catch IllegalArgumentException treat both
        // cases alike.
        if (name == null) throw new IllegalArgumentException("name was null");

        // Children that are not SystemContainer instances are skipped, and the first container
        // whose name is equal wins; a container with a null name can never match.
        for (Iterator iter = iterator(); iter.hasNext(); ) {

            // Fetch Element
            Object next = iter.next();

            // Instance of a System Container?
            if (next instanceof SystemContainer) {

                // Name matches?
                SystemContainer systemContainer = (SystemContainer) next;
                if (name.equals(systemContainer.getContainerName())) {

                    // Found match - return it.
                    return systemContainer;
                }

            }

        }

        // No containers found? Throw exception.
        throw new IllegalArgumentException(
                new StringBuffer().append("No systemContainer named: ").append(name).toString());

    }


    /**
     * The full create path: reject a duplicate name, load the class with this class's loader and
     * instantiate it, write its settings, configure it, add it, then init and start it, in that
     * order. For example, passing containerRunLevel -1 writes no runLevel key at all.
     */
    public synchronized void createSystemContainer(String containerName, String kernletClassName, String description, String securityRealm, boolean fileMonitoringEnabled, int fileMonitoringInterval, int containerRunLevel, String volumeInflateStrategy, boolean isKernelContainer) throws Exception {
        SystemContainer container = null;
        try {
            // The lookup throws when the name is absent, so that exception is swallowed here and a
            // null container means the name is free.
            container = lookupSystemContainer(containerName);
        } catch (IllegalArgumentException iae) {
        }

        try {
            // Make sure the container name is unique.
            if (container != null) {
                // This is a RuntimeException, so it goes through the first catch below and reaches
                // the caller unchanged.
                throw new IllegalArgumentException(
                        new StringBuffer().append("Already contains a SystemContainer named ")
                                .append(containerName).toString());

            }

            // Create/Configure/Add an instance.
            log.info(new StringBuffer()
                    .append("Creating system container; name=")
                    .append(containerName).toString());

            // Create the new instance.
            if (log.isDebugEnabled()) {
                log.debug(new StringBuffer()
                        .append("createSystemContainer(): instantiating new system container '")
                        .append(containerName).append("' of class ")
                        .append(kernletClassName).toString());

            }

            // The class must have a no-argument constructor and implement SystemContainer;
            // otherwise the cast throws ClassCastException, which is rethrown as it is.
            container = (SystemContainer) Class.forName(kernletClassName, true, getClass().getClassLoader()).newInstance();

            // Set the container name.
            container.setContainerName(containerName);

            // Configure the new instance with a new preference node.
            if (log.isDebugEnabled()) {
                log.debug("createSystemContainer(): configuring new system container");
            }

            // For containerName "ejb" the path is "kernlets/ejb". removeSystemContainer builds the
            // same path to remove the node.
            b prefsNode = preferences.node(new StringBuffer()
                    .append("kernlets/").append(containerName)
                    .toString());

            // Store "generic" configuration information.
            prefsNode.put("kernlet.classname", kernletClassName);

            prefsNode.put("containerName", containerName);
            prefsNode.put("description", description);
            // A null realm removes the key instead of writing a value.
            if (securityRealm == null) {
                prefsNode.remove("securityRealm");
            } else {
                prefsNode.put("securityRealm", securityRealm);
            }


            // Volume Inflate strategy?
            if (volumeInflateStrategy == null) {
                // The volume inflate strategy follows the same rule: null removes the key.
                prefsNode.remove("volumeInflateStrategy");
            } else {
                prefsNode.put("volumeInflateStrategy", volumeInflateStrategy);
            }

            // Container Specific Configuration.
            prefsNode.putBoolean("fileMonitoringEnabled", fileMonitoringEnabled);
            prefsNode.putInt("fileMonitoringInterval", fileMonitoringInterval);

            // Run level configuration?
            if (containerRunLevel > -1) {
                // Only zero or a positive value is stored; any negative value leaves the runLevel
                // key unwritten.
                prefsNode.putInt("runLevel", containerRunLevel);
            }

            // kernel container?
            prefsNode.putBoolean("kernelContainer", isKernelContainer);

            // Configure the container.
            container.configure(prefsNode);

            // Add the container.
            add(container);

            // Init/Start the container.
            container.init();
            container.start();

        } catch (RuntimeException rte) {
            if (log.isDebugEnabled()) {
                log.debug(new StringBuffer()
                        .append("RTE:Unable to create systemcontainer: ")
                        .append(containerName).toString(), rte);
            }


            // Runtime exceptions, such as a duplicate name or a failed cast, are rethrown with
            // their original type and stack.
            throw rte;

            // Report error.
        } catch (Exception e) {
            if (log.isDebugEnabled()) {
                log.debug(new StringBuffer()
                        .append("Unable to create systemcontainer: ")
                        .append(containerName).toString(), e);

            }

            // Checked failures, such as a class not found or an instantiation error, become a
            // plain Exception with only the message; the cause is logged, and only at debug level.
            throw new Exception(e.getMessage());
        }

    }


    public synchronized void createSystemContainer(String containerName, String description, String securityRealm, boolean fileMonitoringEnabled, int fileMonitoringInterval, int containerRunLevel, String volumeInflateStrategy, boolean isKernelContainer) throws Exception {
        // Uses DefaultSystemContainer as the container class and otherwise behaves like the full
        // form.
        createSystemContainer(containerName, DefaultSystemContainer.class.getName(), description,
                securityRealm, fileMonitoringEnabled, fileMonitoringInterval,
                containerRunLevel, volumeInflateStrategy, isKernelContainer);

    }


    /**
     * Returns names in the children's iteration order. Children that are not containers are
     * skipped, and with no containers the array is empty.
     */
    public String[] getSystemContainerNames() {
        Iterator iter = iterator();

        ArrayList nameList = new ArrayList();


        while (iter.hasNext()) {
            // Get Element
            Object next = iter.next();

            // Instance of a System Container?
            if (next instanceof SystemContainer) {

                // Add to the list.
                nameList.add(((SystemContainer) next).getContainerName());
            }

        }


        // The array is sized exactly to the list, so toArray fills it in place.
        String[] names = new String[nameList.size()];
        nameList.toArray(names);
        return names;
    }


    /**
     * Does the same scan as getSystemContainerNames but returns the container objects themselves.
     */
    public SystemContainer[] getSystemContainers() {
        Iterator iter = iterator();

        ArrayList objectList = new ArrayList();


        while (iter.hasNext()) {
            // Get Element
            Object next = iter.next();

            // Instance of a System Container?
            if (next instanceof SystemContainer) {

                // Add to the list.
                objectList.add(next);
            }

        }


        SystemContainer[] containers = new SystemContainer[objectList.size()];
        objectList.toArray(containers);
        return containers;
    }


    public SystemContainer getSystemContainer(String containerName) {
        // A null or unknown name throws IllegalArgumentException; this method never returns null.
        return lookupSystemContainer(containerName);
    }


    public synchronized void removeSystemContainer(String containerName) throws Exception {
        log.info(new StringBuffer()
                .append("Removing system container; name=")
                .append(containerName).toString());

        try {
            // Look for the system container.
            SystemContainer container = lookupSystemContainer(containerName);


            // Make sure container is stopped and destroyed.
            if (container.getState() == 4) {
                container.stop();
                container.destroy();
            }

            if (container.getState() == 6) {
                container.destroy();
            }

            // Remove from collection.
            remove(container);

            // Remove the preferences node.
            b prefsNode = preferences.node(
                    new StringBuffer()
                            .append("kernlets/")
                            .append(containerName)
                            .toString());

            // This drops the node that createSystemContainer wrote, so a later create with the
            // same name writes its settings again.
            prefsNode.removeNode();

        } catch (Exception e) {
            log.error(new StringBuffer()
                    .append("Unable to remove systemcontainer: ")
                    .append(containerName).append(" : ").append(e.getMessage())
                    .toString());

            // This also covers an unknown name: the lookup's "No systemContainer named: x" is
            // logged at error level and rethrown as a plain Exception.
            throw new Exception(e.getMessage());
        }

    }


    public void startSystemContainer(String name) throws Exception {
        log.info(new StringBuffer()
                .append("Starting system container '").append(name)
                .append("'...").toString());

        Throwable exception = null;

        // Catching Throwable means errors, as well as the IllegalArgumentException from the
        // lookup, are logged with their stack and then turned into a plain Exception that keeps
        // only the message.
        try {
            // Look for systemContainer by name - Must be re-thrown
            // if illegal...
            SystemContainer container = lookupSystemContainer(name);


            // Start the instance.
            container.start();

            // Inform the user.
            log.info(new StringBuffer()
                    .append("System container '").append(name)
                    .append("' started").toString());

        } catch (Throwable t) {
            log.error(new StringBuffer()
                    .append("Unable to start systemcontainer '")
                    .append(name).append("'").toString(), t);

            exception = t;
        }


        // Re-throw if necessary.
        if (exception != null) throw new Exception(exception.getMessage());

    }


    /**
     * Works like startSystemContainer but writes no info messages; only failures are logged.
     */
    public void restartSystemContainer(String name) throws Exception {
        Throwable exception = null;

        try {
            // Look for systemContainer by name - Must be re-thrown
            // if illegal...
            SystemContainer container = lookupSystemContainer(name);


            // Restart the instance.
            container.restart();

        } catch (Throwable t) {
            log.error(new StringBuffer()
                    .append("Unable to restart systemcontainer '")
                    .append(name).append("'").toString(), t);

            exception = t;
        }


        // Re-throw if necessary.
        if (exception != null) throw new Exception(exception.getMessage());

    }


    public void stopSystemContainer(String name) throws Exception {
        log.info(new StringBuffer()
                .append("Stopping system container '").append(name)
                .append("'...").toString());

        Throwable exception = null;

        try {
            // Look for systemContainer by name - Must be re-thrown
            // if illegal...
            SystemContainer container = lookupSystemContainer(name);


            // Stop the instance.
            container.stop();

            // Inform the user.
            log.info(new StringBuffer()
                    .append("System container '").append(name)
                    .append("' stopped").toString());

        } catch (Throwable t) {
            log.error(new StringBuffer()
                    .append("Unable to stop systemcontainer '")
                    .append(name).append("'").toString(), t);

            exception = t;
        }


        // Re-throw if necessary.
        if (exception != null) throw new Exception(exception.getMessage());

    }


    /**
     * Tries to stop a child that failed to start. A failure to stop is logged and not passed on,
     * and true is returned in every case.
     */
    protected boolean childFailedToStart(Kernlet child, KernletStartException ex) {
        try {
            // Stop the child.
            child.stop();

        } catch (Throwable t) {
            log.error(new StringBuffer()
                    .append("Unable to stop systemcontainer '")
                    .append(((SystemContainer) child).getContainerName())
                    .append("'").toString(), t);
        }


        // Ignore the error.
        return true;
    }


    /**
     * Destroys a child that failed to init, logging any failure by the child's kernlet name, and
     * returns true in every case.
     */
    protected boolean childFailedToInit(Kernlet child, KernletInitException ex) {
        try {
            // Destroy the instance.
            child.destroy();

        } catch (Throwable t) {
            log.error(new StringBuffer()
                    .append("Unable to init systemcontainer '")
                    .append(child.getName()).append("'").toString(), t);
        }


        // Ignore the error.
        return true;
    }


    protected boolean childFailedToStop(Kernlet child, KernletStopException ex) {
        // Nothing is done when a child fails to stop; true is returned.
        return true;
    }


    protected void doInit() throws KernletInitException {
        // The superclass init runs first, then this manager is registered as the SystemManager
        // service before the management service is requested.
        super.doInit();

        BeanContextServices beanContext = (BeanContextServices) getBeanContext();
        beanContext.addService(SystemManager.class, this);

        // Locate the J2EEManagementService
        try {
            // This object is passed as the child, the requestor and the revoke listener. Any
            // exception becomes a KernletInitException, which fails this kernlet's init.
            j2eeManagementService = (J2EEManagementService) beanContext.getService(this, this, J2EEManagementService.class, null, this);

        } catch (Exception e) {
            throw new KernletInitException(
                    this, e, "Failed to locate J2EEManagementService");
        }
    }


    public Iterator getCurrentServiceSelectors(BeanContextServices bcs, Class serviceClass) {
        ArrayList aselectors = new ArrayList();



        // No selectors are offered, so the iterator is always empty.
        return aselectors.iterator();
    }


    public synchronized Object getService(BeanContextServices bcs, Object requestor, Class serviceClass, Object selector) {
        // Class objects are compared by identity, so only exactly SystemManager.class gets this
        // object; any other class, subinterfaces included, gets null.
        if (serviceClass == SystemManager.class) {
            return this;

        }
        return null;
    }


    /**
     * Nothing is released here, because the only service handed out is this object itself.
     */
    public void releaseService(BeanContextServices bcs, Object requestor, Object service) {
    }
}
