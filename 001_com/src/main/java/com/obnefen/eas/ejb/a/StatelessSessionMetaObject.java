/*
 * Handles each call on a stateless session component, using a bean instance obtained from the
 * component for that call alone. The call is wrapped in security and transaction facets and in
 * JDBC connection tracking. Afterwards the instance is either removed or released back to the
 * component, depending on what handleException returned.
 */
package com.obnefen.eas.ejb.a;

import com.obnefen.eas.ejb.api.c;
import com.obnefen.eas.ejb.metamodel.StatelessSessionComponent;
import com.obnefen.eas.jdbcpool.JdbcPoolKernlet;

import java.rmi.RemoteException;

import javax.ejb.SessionBean;

import org.apache.log4j.Category;

public class StatelessSessionMetaObject extends BaseInstanceMetaObject
{
    private final static Category log = Category.getInstance(StatelessSessionMetaObject.class.getName());


    /**
     * Constructs a StatelessSessionMetaObject
     */
    public StatelessSessionMetaObject (StatelessSessionComponent ejbComponent)
    {
        super(ejbComponent);
    }


    public void handleInvocation (c      invocationBlock)
    {
        boolean             removeInstance;
        SessionBean         instance;
        StatelessSessionComponent           ejbComponent;


        ejbComponent = (StatelessSessionComponent)this.ejbComponent;

        // Create instance
        removeInstance = false;
        instance = null;
        try
        {
            // If no instance can be obtained, the call fails with a RemoteException before any
            // facet runs.
            instance = (SessionBean)ejbComponent.createInstance();
            invocationBlock.setInstance(instance);
        }
        catch (Throwable t)
        {
            invocationBlock.setSystemException(
                new RemoteException("Unable to get StatelessSessionBean (ejb-name=" + ejbComponent.getName() + ") instance : "  + t.getMessage()));
            return;
        }

        try
        {
            securityFacet.beforeInvocation(invocationBlock);
            if (!invocationBlock.failed())
            {
                JdbcPoolKernlet.pushInvocation();

                transactionFacet.beforeInvocation(invocationBlock);
                if (!invocationBlock.failed())
                {
                    // Invoke

                    invoke(invocationBlock.getEjbOperation(), invocationBlock);
                }

                if (invocationBlock.failed())
                    removeInstance = handleException(invocationBlock);

                // Pops the tracking pushed above and handles the connections the call left open.
                this.handleOpenJdbcConnections(JdbcPoolKernlet.popInvocation());

                transactionFacet.afterInvocation(invocationBlock);
            }

            securityFacet.afterInvocation(invocationBlock);
        }
        finally
        {
            // This block runs even when a facet or the bean throws, so the instance obtained above
            // is always handed back.
            if (removeInstance)
                ejbComponent.removeInstance(instance);
            else
                ejbComponent.releaseInstance(instance);
        }
    }
}
