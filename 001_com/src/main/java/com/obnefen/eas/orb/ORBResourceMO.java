package com.obnefen.eas.orb;

import com.obnefen.eas.api.management.servermodel.AbstractJ2EEManagedObject;
import com.obnefen.eas.util.prefs.b;

import java.rmi.RemoteException;

import org.apache.log4j.Category;

/**
 * The ORB resource of a server. Configuring it hands the thread pool names kept in the ORB
 * kernlet's preferences ("threadPoolName", "acceptorThreadPoolName") to the kernlet.
 */
public class ORBResourceMO extends AbstractJ2EEManagedObject implements ORBResourceMOMBean
{
    static Category log = Category.getInstance(ORBResourceMO.class.getName());

    protected transient DefaultOrbKernlet kernlet;

    public ORBResourceMO(DefaultOrbKernlet kernlet) throws RemoteException
    {
        super();
        this.kernlet = kernlet;
    }

    /**
     * Names left out of the preferences keep the kernlet's defaults.
     */
    public void configure(b preferences) throws Exception
    {
        if (preferences == null)
        {
            return;
        }
        kernlet.threadPoolName = preferences.get("threadPoolName", kernlet.threadPoolName);
        kernlet.acceptorThreadPoolName = preferences.get("acceptorThreadPoolName", kernlet.acceptorThreadPoolName);
        if (log.isDebugEnabled())
        {
            log.debug("thread pools: " + kernlet.threadPoolName + ", " + kernlet.acceptorThreadPoolName);
        }
    }

    public String getThreadPoolName() throws RemoteException
    {
        return kernlet.threadPoolName;
    }

    public String getAcceptorThreadPoolName() throws RemoteException
    {
        return kernlet.acceptorThreadPoolName;
    }
}
