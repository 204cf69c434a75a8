package com.obnefen.eas.serverbus.kernlet;

import com.obnefen.eas.api.a.StateContext;
import com.obnefen.eas.api.serverbus.ServerBus;
import com.obnefen.eas.serverbus.javagroups.JavaGroupsServerBus;
import com.obnefen.eas.util.AbstractEASKernlet;
import com.obnefen.eas.util.Util;
import com.obnefen.kernlet.KernletInitException;
import com.obnefen.kernlet.KernletStopException;

import java.beans.beancontext.BeanContextServiceProvider;
import java.beans.beancontext.BeanContextServices;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Category;

/**
 * Kernlet that offers the ServerBus service: the containers join the cluster
 * groups of their system through it. The groups run on jgroups, set up from
 * config/jgroups.conf when the domain has one.
 */
public class ServerBusKernlet extends AbstractEASKernlet
{
    static final Category log = Category.getInstance(ServerBusKernlet.class);

    protected JavaGroupsServerBus serverBus;

    public ServerBusKernlet()
    {
        super();

        setName("ServerBus");
        setRunLevel(2);
    }

    protected void doConfigure()
    {

    }

    /**
     * Groups are joined on first use, so init only offers the service.
     */
    protected void doInit() throws KernletInitException
    {
        serverBus = new JavaGroupsServerBus(Util.getDomainName(), Util.getServerName(),
                                            Util.getNodeName(), StateContext.getState());

        try {
            ((BeanContextServices)getBeanContext()).addService(ServerBus.class, new ServerBusProvider());
        } catch (Exception e) {
            throw new KernletInitException(this, e, "Unable to add the ServerBus service");
        }
    }

    protected void doStop() throws KernletStopException
    {
        serverBus.leaveAll();
        super.doStop();
    }

    class ServerBusProvider implements BeanContextServiceProvider
    {
        public Iterator getCurrentServiceSelectors(BeanContextServices bcs, Class serviceClass)
        {
            return new ArrayList().iterator();
        }

        public Object getService(BeanContextServices bcs, Object requestor, Class serviceClass, Object serviceSelector)
        {
            return serverBus;
        }

        public void releaseService(BeanContextServices bcs, Object requestor, Object service)
        {
        }
    }
}
