/*
 * Base kernlet that looks up container services lazily through its enclosing BeanContextServices
 * and caches each one in a protected field. It drops or releases those caches when services are
 * revoked or the kernlet stops. Each getter asks the bean context on first use and passes the
 * kernlet itself as both the child and the revocation listener, so a later revocation reaches
 * serviceRevoked, which nulls the matching field for rediscovery. The lifecycle hooks bracket
 * init, start, stop and destroy by pushing this instance onto Q and popping it afterwards.
 * configure stores the preferences and then delegates to the overridable doConfigure.
 */
package com.obnefen.eas.util;

import com.obnefen.eas.api.container.NamingService;
import com.obnefen.eas.api.container.OrbService;
import com.obnefen.eas.api.serverbus.ServerBus;
import com.obnefen.eas.api.service.J2EEManagementService;
import com.obnefen.eas.api.service.RepositoryService;
import com.obnefen.kernlet.AbstractKernlet;
import com.obnefen.kernlet.Kernel;
import com.obnefen.kernlet.KernletConfigurationException;
import com.obnefen.util.Q;

import java.beans.beancontext.BeanContextServices;
import java.util.TooManyListenersException;

import javax.transaction.TransactionManager;
import javax.transaction.UserTransaction;

import org.apache.log4j.Category;

public class AbstractEASKernlet extends AbstractKernlet {
    
    private final static Category log = Category.getInstance(AbstractEASKernlet.class);

    ///////////////////////////////////////////////////////////////////////////
    // Property: shortname
    protected String shortname;


    ///////////////////////////////////////////////////////////////////////////
    public AbstractEASKernlet() {
        // Defaults to the fully qualified class name, for example
        // com.obnefen.eas.util.AbstractEASKernlet for this class; subclasses can assign a shorter
        // value to the protected field.
        shortname = getClass().getName();
    }


    ///////////////////////////////////////////////////////////////////////////
    public String getShortName() {
        return shortname;
    }


    ///////////////////////////////////////////////////////////////////////////
    //
    //                        Service discovery
    //
    ///////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////
    // NamingService discovery
    protected NamingService namingService;

    /**
     * Discovery is lazy and unsynchronized: the first call asks the context, and later calls reuse
     * the field until serviceRevoked clears it. If getService throws TooManyListenersException,
     * the error is only logged, the field stays null, null is returned and the next call tries
     * again.
     */
    protected NamingService getNamingService() {
        // Need to discover?
        if (namingService == null) {
            // Assumes the kernlet is nested in a BeanContextServices; any other context type makes
            // this cast throw ClassCastException.
            BeanContextServices bcs = (BeanContextServices) getBeanContext();
            try {
                // Arguments are the child (this), a fresh requestor object, the service class, no
                // selector, and this again as the revocation listener.
                namingService = (NamingService)
                        bcs.getService(this, new Object(), NamingService.class, null, this);
            } catch (TooManyListenersException e) {
                log.error("getNamingService", e);
            }
        }
        return namingService;
    }

    ///////////////////////////////////////////////////////////////////////////
    // OrbService discovery
    protected OrbService orbService;

    /**
     * Same lazy lookup and retry-on-failure pattern as getNamingService; the field is cleared when
     * OrbService is revoked.
     */
    protected OrbService getOrbService() {
        // Need to discover?
        if (orbService == null) {
            BeanContextServices bcs = (BeanContextServices) getBeanContext();
            try {
                orbService = (OrbService)
                        bcs.getService(this, new Object(), OrbService.class, null, this);
            } catch (TooManyListenersException e) {
                log.error("getOrbService", e);
            }
        }
        return orbService;
    }

    ///////////////////////////////////////////////////////////////////////////
    // ThreadPool discovery
    protected com.obnefen.util.i threadpool;

    /**
     * The pool name is passed as the service selector, but only on the first successful lookup.
     * Once threadpool is set, later calls return that same object whatever poolname they pass. The
     * lookup asks for service class s and casts the result to i.
     */
    protected com.obnefen.util.i getThreadPool(String poolname) {
        // Need to discover?
        if (threadpool == null) {
            BeanContextServices bcs = (BeanContextServices) getBeanContext();
            try {
                threadpool = (com.obnefen.util.i) bcs.getService(this, new Object(),
                        com.obnefen.eas.api.service.s.class, poolname, this);
            } catch (TooManyListenersException e) {
                log.error("getThreadPool", e);
            }
        }
        return threadpool;
    }


    ///////////////////////////////////////////////////////////////////////////
    // TransactionManager discovery
    protected TransactionManager transactionManager;

    /**
     * Same lazy pattern; serviceRevoked nulls the field when TransactionManager.class is revoked.
     */
    protected TransactionManager getTransactionManager() {
        // Need to discover?
        if (transactionManager == null) {
            BeanContextServices bcs = (BeanContextServices) getBeanContext();
            try {
                transactionManager = (TransactionManager)
                        bcs.getService(this, new Object(), TransactionManager.class, null, this);
            } catch (TooManyListenersException e) {
                log.error("Unable to discover TransactionManager", e);
            }
        }
        return transactionManager;
    }


    ///////////////////////////////////////////////////////////////////////////
    // UserTransaction discovery
    protected UserTransaction userTransaction;

    /**
     * The result depends on both the cache and the flag. With no cached value and localCoordinator
     * false, a new r wrapping this kernlet is built and returned on every call without being
     * cached. With localCoordinator true, discovery locks on this so that concurrent callers
     * trigger only one lookup. Once userTransaction is cached, it is returned whatever the flag.
     */
    protected UserTransaction getUserTransaction(boolean localCoordinator) {
        // Need to discover ??
        if (userTransaction == null) {
            if (localCoordinator == false) {
                return new r(this);
            } else {
                synchronized (this) {
                    // The second null test inside the lock skips the lookup if another thread
                    // finished it while this one waited.
                    if (userTransaction == null) {
                        BeanContextServices bcs = (BeanContextServices) getBeanContext();
                        try {
                            userTransaction = (UserTransaction)
                                    bcs.getService(this, new Object(), UserTransaction.class, null, this);
                        } catch (TooManyListenersException e) {
                            log.error("Unable to discover UserTransaction", e);
                        }
                    }
                }
            }
        }
        return userTransaction;
    }

    ///////////////////////////////////////////////////////////////////////////
    // RepositoryService discovery
    protected RepositoryService repositoryService;

    /**
     * Same lazy pattern; this service is also released back to the context in releaseServices
     * during beforeStop.
     */
    protected RepositoryService getRepositoryService() {
        // Need to discover?
        if (repositoryService == null) {
            BeanContextServices bcs = (BeanContextServices) getBeanContext();
            try {
                repositoryService = (RepositoryService)
                        bcs.getService(this, new Object(), RepositoryService.class, null, this);
            } catch (TooManyListenersException e) {
                log.error("Unable to discover RepositoryService", e);
            }
        }
        return repositoryService;

    }

    ///////////////////////////////////////////////////////////////////////////
    // J2EEManagementService discovery
    protected J2EEManagementService j2eeManagementService;

    /**
     * Same lazy pattern; the field is cleared when J2EEManagementService is revoked.
     */
    protected J2EEManagementService getJ2EEManagementService() {
        // Need to discover?
        if (j2eeManagementService == null) {
            BeanContextServices bcs = (BeanContextServices) getBeanContext();
            try {
                j2eeManagementService = (J2EEManagementService)
                        bcs.getService(this, new Object(), J2EEManagementService.class, null, this);
            } catch (TooManyListenersException e) {
                log.error("Unable to discover J2EEManagementService", e);
            }
        }
        return j2eeManagementService;
    }

    ///////////////////////////////////////////////////////////////////////////
    // ServerBus discovery
    protected ServerBus serverBus;

    /**
     * Same lazy pattern; the field is cleared when ServerBus is revoked.
     */
    protected ServerBus getServerBus() {
        // Need to discover?
        if (serverBus == null) {
            BeanContextServices bcs = (BeanContextServices) getBeanContext();
            try {
                serverBus = (ServerBus)
                        bcs.getService(this, new Object(), ServerBus.class, null, this);
            } catch (TooManyListenersException e) {
                log.error("Unable to discover ServerBus", e);
            }
        }
        return serverBus;
    }

    ///////////////////////////////////////////////////////////////////////////
    // EjbTimerService discovery
    protected com.obnefen.eas.api.service.f ejbTimerService;

    /**
     * Same lazy lookup with no selector, keyed on the class f itself.
     */
    protected com.obnefen.eas.api.service.f getEjbTimerService() {
        // Need to discover?
        if (ejbTimerService == null) {
            BeanContextServices bcs = (BeanContextServices) getBeanContext();
            try {
                ejbTimerService = (com.obnefen.eas.api.service.f)
                        bcs.getService(this, new Object(), com.obnefen.eas.api.service.f.class, null, this);
            } catch (TooManyListenersException e) {
                log.error("Unable to discover EjbTimerService", e);
            }
        }
        return ejbTimerService;
    }


    ///////////////////////////////////////////////////////////////////////////
    // AuthorizationService discovery
    com.obnefen.eas.api.service.b authorizationService;

    /**
     * Public, unlike the other getters, while its cache field is package-private; the lookup is
     * keyed on class b.
     */
    public com.obnefen.eas.api.service.b getAuthorizationService() {
        // Need to discover?
        if (authorizationService == null) {
            BeanContextServices bcs = (BeanContextServices) getBeanContext();
            try {
                authorizationService = (com.obnefen.eas.api.service.b)
                        bcs.getService(this, new Object(), com.obnefen.eas.api.service.b.class, null, this);
            } catch (TooManyListenersException e) {
                log.error("Unable to discover AuthorizationService", e);
            }
        }
        return authorizationService;
    }


    /**
     * Method that finds and returns this kernlets all encompasing root context,
     * the Kernel instance.
     *
     * @return Returns the Kernel instance
     */
    protected Kernel getKernel() {
        // Climbs parent links from this kernlet's context until getBeanContext returns null, then
        // casts the last context reached to Kernel. Example: the kernlet is in A, A is in B, and B
        // has no parent, so the loop visits A, then B, and returns B. If the kernlet has no
        // context, the loop never runs and null is returned.
        BeanContextServices bcs = (BeanContextServices) getBeanContext();
        for (BeanContextServices parent = bcs; parent != null;) {
            bcs = parent;
            parent = (BeanContextServices) bcs.getBeanContext();
        }
        return (Kernel) bcs;
    }


    ///////////////////////////////////////////////////////////////////////////
    //
    //                          Service dependancy protocol
    //
    ///////////////////////////////////////////////////////////////////////////
    protected void serviceRevoked(Class serviceClass) {
        // The base class handles the revocation first; then the cached field matching the revoked
        // class is nulled so the next getter call rediscovers the service. The tests compare Class
        // identity, and no two can match the same class, so at most one field is cleared per call.
        super.serviceRevoked(serviceClass);
        if (serviceClass == NamingService.class) {
            namingService = null;
        }
        if (serviceClass == OrbService.class) {
            orbService = null;
        }
        if (serviceClass == TransactionManager.class) {
            transactionManager = null;
        }
        if (serviceClass == UserTransaction.class) {
            userTransaction = null;
        }
        if (serviceClass == RepositoryService.class) {
            repositoryService = null;
        }
        if (serviceClass == J2EEManagementService.class) {
            j2eeManagementService = null;
        }
        if (serviceClass == ServerBus.class) {
            serverBus = null;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    //                              Lifecycle callbacks
    //
    ///////////////////////////////////////////////////////////////////////////
    protected void beforeInit() {
        // Each before hook pushes this kernlet onto Q and the matching after hook pops it, so
        // every phase runs between one push and one pop.
        Q.push(this);
    }

    protected void afterInit() {
        Q.pop();
    }

    protected void beforeStart() {
        Q.push(this);
    }

    protected void afterStart() {
        Q.pop();
    }

    protected void beforeStop() {
        Q.push(this);
        // Releases services while this kernlet is still pushed, before the stop work itself runs.
        releaseServices();
    }

    protected void afterStop() {
        Q.pop();
    }

    /**
     * Hands four of the cached services back to the bean context, using this as both child and
     * requestor. The fields are not reset here, only tested for null.
     */
    protected void releaseServices() {
        if (namingService != null) {
            ((BeanContextServices) getBeanContext()).releaseService(this, this, namingService);
        }
        if (orbService != null) {
            ((BeanContextServices) getBeanContext()).releaseService(this, this, orbService);
        }
        if (threadpool != null) {
            ((BeanContextServices) getBeanContext()).releaseService(this, this, threadpool);
        }
        if (repositoryService != null) {
            ((BeanContextServices) getBeanContext()).releaseService(this, this, repositoryService);
        }
    }

    protected void beforeDestroy() {
        Q.push(this);
    }

    protected void afterDestroy() {
        Q.pop();
    }


    ///////////////////////////////////////////////////////////////////////////
    //
    //                              Kernlet Services
    //
    ///////////////////////////////////////////////////////////////////////////
    /**
     * Property: preferences.
     */
    protected com.obnefen.eas.util.prefs.b preferences;

    /**
     * Final so that every kernlet stores the preferences before its own doConfigure runs;
     * subclasses customise configuration by overriding doConfigure and reading the preferences
     * field.
     */
    public final void configure(com.obnefen.eas.util.prefs.b preferences)
            throws KernletConfigurationException {
        this.preferences = preferences;
        doConfigure();
    }

    protected void doConfigure()
            throws KernletConfigurationException {
        // The default prints to standard output and throws nothing, so kernlets without their own
        // configuration still configure without error.
        System.out.println(
                "Kernlet.configure not implemented for kernlet: " +
                "name='" + getName() + "', impl-class=" + getClass().getName() +
                "");
    }

}
