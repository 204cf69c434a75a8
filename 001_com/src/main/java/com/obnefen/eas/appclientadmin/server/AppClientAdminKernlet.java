/*
 * Server kernlet that owns one AppClientAdministrator. doInit creates it and binds it in the
 * naming service. doStart registers a JMX management object that forwards to it and schedules
 * periodic garbage collection, and doStop unregisters that object and cancels the collection. The
 * kernlet's listClients and publishMessage just delegate to the administrator. Calls are expected
 * in the order init, start, stop, since stop uses fields that only start sets.
 */
package com.obnefen.eas.appclientadmin.server;

import com.obnefen.eas.api.clientcontainer.d;
import com.obnefen.eas.api.service.J2EEManagementService;
import com.obnefen.eas.util.AbstractEASKernlet;
import com.obnefen.eas.util.Util;
import com.obnefen.kernlet.KernletInitException;
import com.obnefen.kernlet.KernletStartException;
import com.obnefen.kernlet.KernletStopException;
import com.obnefen.util.h;
import com.obnefen.util.i;

import java.rmi.RemoteException;
import java.util.Date;

import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

import org.apache.log4j.Category;

public class AppClientAdminKernlet extends AbstractEASKernlet
{
    /**
     * The default polling period.
     */
    public final static long DEFAULT_POLLING_PERIOD = 5;

    /**
     * jmxObjectName and mo stay unset if doStart fails to build them; doStop tolerates a null mo
     * because its catch block covers the unregister call.
     */
    protected ObjectName jmxObjectName;
    protected MBeanServer mbeanServer;
    protected AppClientAdminKernletMO mo;
    protected AppClientAdministrator appClientAdministrator;
    protected String jndiName;

    protected GarbageCollectionCommand garbageCollectionCommand;
    /**
     * 1000*60*5 = 300000 ms, the delay between two runs of the garbage collection command.
     */
    protected static final long GC_INTERVAL = 1000*60*5;        /* Check for garbage collection every 5 minutes */

    static Category log = Category.getInstance(AppClientAdminKernlet.class.getName());

    public AppClientAdminKernlet()
    {
        super();
        setName("Application client administration kernlet");
        setRunLevel(10);
    }

    /*
     * Methods overriden from AbstractEASKernlet.
     */

    /**
     * Overridden method
     * @see AbstractEASKernlet#doInit()
     */
    protected void doInit() throws KernletInitException
    {
        super.doInit();

        appClientAdministrator = new AppClientAdministrator();

        // Use the JNDI mechanism to pass a reference to the interface implementation
        // to other kernlets and interested applications.
        try
        {
            // Naming and export errors are only logged, so init still succeeds without the
            // binding.
            jndiName = "com/obnefen/AppClientAdmin";
            // Export comes before binding, so the object handed to cossBind is already prepared
            // for remote calls.
            PortableRemoteObject.exportObject(appClientAdministrator);
            getNamingService().cossBind(jndiName, appClientAdministrator);
        }
        catch (NamingException e)
        {
            log.error("doInit()", e);
        }
        catch (RemoteException e)
        {
            log.error("doInit()", e);
        }
    }

    /**
     * Overridden method
     * @see AbstractEASKernlet#doConfigure()
     */
    protected void doConfigure()
    {
    }

    /**
     * Overridden method
     * @see AbstractEASKernlet#doStart()
     */
    protected void doStart() throws KernletStartException
    {
        super.doStart();

        //---------- Create the management object

        J2EEManagementService j2eeMgmt = getJ2EEManagementService();
        // Gives e.g.
        // "<domain>:j2eeType=AppClientAdmin,name=obnefenAppClientAdmin,J2EEServer=<server>".
        String objName = j2eeMgmt.getDomainNamePart() + ":j2eeType="+"AppClientAdmin,"
                          +"name="+"obnefenAppClientAdmin,"
                          +"J2EEServer="+j2eeMgmt.getServerNamePart();

        try
        {
            // A malformed name is only logged; jmxObjectName then keeps its earlier value, null on
            // first start, and is still passed to the management object below.
            this.jmxObjectName = new ObjectName(objName);
        }
        catch (MalformedObjectNameException e1)
        {
            log.error("The JMX ObjectName: " + objName +" is malformed");
        }

        this.mbeanServer = j2eeMgmt.getMBeanServer();

        try
        {
            // Any failure creating or registering the management object is logged and start
            // continues, leaving mo unset.
            this.mo = new AppClientAdminKernletMO(this.mbeanServer, this.jmxObjectName, this);
        }
        catch (Exception e)
        {
            log.error("Unable to create Management Object for AppClientAdmin", e);
        }

        setupGarbageCollection();
    }

    /**
     * Overridden method
     * @see AbstractEASKernlet#doStop()
     */
    protected void doStop() throws KernletStopException
    {
        // In the web edition the method returns before super.doStop, so the management object
        // stays registered and garbage collection keeps rescheduling itself.
        if (Util.isWebEdition())
        {
            /* Nothing is stopped in the web edition */
            return;
        }
        super.doStop();

        // Unregister the management object
        try
        {
            mo.unregister();
        }
        catch (Exception e)
        {
            log.warn("Failed to unregister Management Object for AppClientAdmin", e);
        }

        /* Stop the garbage collection command */
        garbageCollectionCommand.cancel();
    }


    /**
     * Passes the call on to the interface implementation.
     * @return a list of connected clients.
     */
    public com.obnefen.eas.api.clientcontainer.a[] listClients()
    {
        // The administrator first removes timed-out clients and then returns the rest sorted, so
        // the list holds no client that had timed out when it was called.
        return appClientAdministrator.listClients();
    }

    /**
     * Passes the call on to the interface implementation.
     */
    public void publishMessage(d msg)
    {
        appClientAdministrator.publishMessage(msg);
    }

    protected void setupGarbageCollection()
    {
        // The first run is scheduled GC_INTERVAL from now; later runs are rescheduled by the
        // command itself.
        i threadPool = getThreadPool("DefaultThreadPool");
        garbageCollectionCommand = new GarbageCollectionCommand(appClientAdministrator, threadPool);
        threadPool.executeLater(garbageCollectionCommand, new Date(System.currentTimeMillis() + GC_INTERVAL));
    }

    /**
     * Self-rescheduling task: each execute runs one collection and, unless cancelled, queues
     * itself again on the same pool GC_INTERVAL later.
     */
    protected class GarbageCollectionCommand implements h
    {
        protected com.obnefen.eas.api.clientcontainer.b appClientAdministrator;
        protected i threadPool;
        protected boolean done = false;

        public GarbageCollectionCommand(com.obnefen.eas.api.clientcontainer.b appClientAdministrator, i threadPool)
        {
            super();
            this.appClientAdministrator = appClientAdministrator;
            this.threadPool = threadPool;
        }

        /* (non-Javadoc)
         * @see com.obnefen.util.h#execute()
         */
        synchronized public void execute()
        {
            // The cast requires the administrator passed in to be an AppClientAdministrator, which
            // setupGarbageCollection provides.
            if (!done && appClientAdministrator != null)
            {
                ((AppClientAdministrator)appClientAdministrator).collectGarbage();
            }
            // Checked again, so a cancel that arrives during collection stops the chain here.
            if (!done)
            {
                threadPool.executeLater(this, new Date(System.currentTimeMillis() + GC_INTERVAL));
            }
        }

        public void cancel()
        {
            // A run that is already queued still fires once, but it then does nothing and does not
            // reschedule.
            done = true;
        }

    }
}
