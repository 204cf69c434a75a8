/*
 * Brings up the CORBA ORB in three phases. doConfigure turns a preference into
 * portable-interceptor system properties. doInit builds the ORB from the system properties,
 * activates the root POA and publishes both through a bean-context service. doStart registers a
 * management object with the MBean server. Because ORB.init reads System.getProperties(), the
 * initializer properties only apply if doConfigure has run before doInit. The orb and rootPOA
 * fields stay null until doInit succeeds.
 */
package com.obnefen.eas.orb;

import com.obnefen.eas.api.a.StateContext;
import com.obnefen.eas.api.container.OrbService;
import com.obnefen.eas.api.service.J2EEManagementService;
import com.obnefen.eas.api.service.s;
import com.obnefen.eas.util.AbstractEASKernlet;
import com.obnefen.kernlet.KernletInitException;
import com.obnefen.kernlet.KernletStartException;
import com.obnefen.util.f;
import com.obnefen.util.i;

import java.beans.beancontext.BeanContextServiceProvider;
import java.beans.beancontext.BeanContextServices;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TooManyListenersException;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.rmi.CORBA.Util;

import org.apache.log4j.Category;
import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

/**
 * The kernlet that configures and starts the CORBA ORB used by the EAS
 * runtime.
 */

public class DefaultOrbKernlet extends AbstractEASKernlet {
    static Category log =
            Category.getInstance(DefaultOrbKernlet.class.getName());

    protected ORB orb;

    protected POA rootPOA;

    protected String threadPoolName;
    protected String acceptorThreadPoolName;
    protected ORBResourceMO orbResourceMo;

    public DefaultOrbKernlet() {
        super();

        this.setRunLevel(-1);
        this.setName("Default CORBA ORB Module");
    }


    protected void doConfigure() {
        // Look for initializer class flags
        String initializerClassesFlag = preferences.get("orbInitializerClasses", null);

        if (initializerClassesFlag != null) {
            // Names are colon-separated. For example "x.A:y.B" sets
            // org.omg.PortableInterceptor.ORBInitializerClass.x.A and
            // org.omg.PortableInterceptor.ORBInitializerClass.y.B, each to "1", which is the
            // property-name pattern the standard ORB scans for initializer classes.
            // StringTokenizer skips empty tokens.
            StringTokenizer stok = new StringTokenizer(initializerClassesFlag, ":");
            while (stok.hasMoreTokens()) {
                String key = "org.omg.PortableInterceptor.ORBInitializerClass."
                             + stok.nextToken();
                System.setProperty(key, "1");
            }
        }
    }


    protected void doInit() throws KernletInitException {

        super.doInit();

        try {
            // A failure to export the management object is fatal to init, while a failure in
            // configure below is only logged and initialization carries on.
            this.orbResourceMo = new ORBResourceMO(this);
        } catch (RemoteException e) {
            throw new KernletInitException(this, e, "Could not export ORBResource");
        }

        try {
            orbResourceMo.configure(preferences);
        } catch (Exception e) {
            log.error("Failed to init threadpool", e);
        }

        try {
            Properties prop = System.getProperties();

            // A null or empty pool name falls back to a fixed default, so the lookups below always
            // ask for a named service.
            if (threadPoolName == null || threadPoolName.length() == 0) {
                threadPoolName = "DefaultCORBAThreadPool";
            }

            try {
                // A TooManyListenersException from the lookup is logged rather than rethrown, and
                // init continues with the next step.
                i threadPool = (i)((BeanContextServices)getBeanContext()).getService(this, this, s.class, threadPoolName, this);
            } catch (TooManyListenersException e) {
                log.error("Unable to lookup ThreadPool service", e);
            }


            if (acceptorThreadPoolName == null || acceptorThreadPoolName.length() == 0) {
                acceptorThreadPoolName = "DefaultCORBAAcceptorThreadPool";
            }

            try {
                i acceptorThreadPool = (i)((BeanContextServices)getBeanContext()).getService(this, this, s.class, acceptorThreadPoolName, this);
            } catch (TooManyListenersException e) {
                log.error("Unable to lookup ThreadPool service", e);
            }

            // No command-line arguments are passed, so all ORB configuration, including the
            // initializer properties from doConfigure, comes from the system properties.
            orb = ORB.init(new String[0], prop);

            // Create the root POA.
            rootPOA =
                    POAHelper.narrow(orb.resolve_initial_references("RootPOA"));

            // Activate the root POA.
            rootPOA.the_POAManager().activate();


            ((BeanContextServices)getBeanContext()).addService(OrbService.class, new OrbServiceProvider());

            // The default ORB is handed to StateContext only after the root POA is active and the
            // service is registered. Any exception in this block is logged and rethrown as
            // KernletInitException.
            StateContext.setDefaultOrb(orb);
            StateContext.getState();
        } // try
        catch (Exception e) {
            log.error("doInit", e);
            throw new KernletInitException(this, e, "Failed to initialize ORB module");
        }
        // Runs after the ORB exists and outside the try, so its failures are not wrapped in
        // KernletInitException.
        Util.createValueHandler();
        // Force loading and static initialization of PortableRemoteObject.
        try {
            Class.forName("javax.rmi.PortableRemoteObject");
        } catch (ClassNotFoundException e) {
            // A missing class is converted into NoClassDefFoundError, an Error that escapes the
            // KernletInitException contract of this method.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    protected void doStart() throws KernletStartException {
        super.doStart();

        // Management registration is skipped in client containers.
        if (!f.isRunningAsClientContainer()) {
            J2EEManagementService j2EEManagementService =
                    this.getJ2EEManagementService();

            MBeanServer mBeanServer = j2EEManagementService.getMBeanServer();
            String serverName = j2EEManagementService.getServerNamePart();

            try {
                // A registration failure is only logged as a warning, and doStart still returns
                // normally with the ORB running.
                orbResourceMo.exportAndRegisterWithMBeanServer(mBeanServer,
                                                               new ObjectName(com.obnefen.eas.api.management.servermodel.Util.createORBResourceName("ORB", serverName, null)));
            } catch (Exception e) {
                log.warn("ORB kernlet failed to initialize its management aspect", e);
            }

        }
    }

    /**
     * Returns null until doInit has created the ORB.
     */
    public ORB getORB() {
        return orb;
    }

    /**
     * A BeanContextServiceProvider that provides the services of this kernlet.
     */
    class OrbServiceProvider implements OrbService, BeanContextServiceProvider {
        /**
         * Gets the ORB managed by this kernlet.
         * @return ORB the ORB
         */
        public ORB getOrb() {

            // Reads the enclosing kernlet's field on each call, so it reflects the ORB as set in
            // doInit.
            return orb;
        }

        /**
         * Gets the root POA managed by this kernlet.
         * @return the root POA
         */
        public POA getRootPoa() {

            return rootPOA;
        }

        public Iterator getCurrentServiceSelectors(BeanContextServices bcs, Class class1) {
            return (new ArrayList()).iterator();
        }

        /**
         * Every request, whatever its class or selector, receives this same provider instance.
         */
        public Object getService(BeanContextServices bcs, Object object, Class class1, Object object1) {
            return this;
        }

        /**
         * Nothing is held per requestor, so release has nothing to undo.
         */
        public void releaseService(BeanContextServices bcs, Object object, Object object1) {

        }
    }
}
