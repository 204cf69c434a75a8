package com.obnefen.eas.ejb.a;

import com.obnefen.eas.ejb.api.MOP;
import com.obnefen.eas.ejb.cmp.CMPState;
import com.obnefen.eas.ejb.metamodel.CMPEntityComponent;
import com.obnefen.eas.ejb.metamodel.MOPEjbEntityComponent;
import com.obnefen.eas.ejb.metamodel.MetaOperation;

import java.rmi.NoSuchObjectException;

import javax.ejb.EnterpriseBean;
import javax.ejb.EntityBean;
import javax.ejb.NoSuchObjectLocalException;

import org.apache.log4j.Category;

/**
 * Instance meta-object of an entity object. The first invocation in a transaction takes an instance
 * from the pool, gives it the object's identity (ejbActivate) and state (ejbLoad); the life-cycle
 * facet stores and passivates it when the transaction completes.
 */
public class l extends BaseInstanceMetaObject
{
    private static final Category log = Category.getInstance(l.class.getName());

    protected boolean removed = false;

    public l(MOPEjbEntityComponent ejbComponent)
    {
        super(ejbComponent);
    }

    public void handleInvocation(com.obnefen.eas.ejb.api.c invocation)
    {
        if (removed)
        {
            String msg = "Entity " + invocation.getEjbID() + " has been removed";

            if (invocation.isRemoteInvocation())
                invocation.setSystemException(new NoSuchObjectException(msg));
            else
                invocation.setSystemException(new NoSuchObjectLocalException(msg));
            return;
        }

        if (baselevelInstance == null && !activate(invocation))
            return;

        super.handleInvocation(invocation);
    }

    /**
     * Takes a pooled instance and makes it this entity: ejbActivate, then ejbLoad. On failure the
     * invocation carries the exception and the instance is discarded.
     */
    protected boolean activate(com.obnefen.eas.ejb.api.c invocation)
    {
        MOPEjbEntityComponent component = (MOPEjbEntityComponent) ejbComponent;
        MOP mop = component.getMOP();
        EnterpriseBean instance;

        try
        {
            instance = component.createInstance();
        }
        catch (Throwable t)
        {
            invocation.setSystemException(new javax.ejb.EJBException("Unable to get entity instance (ejb-name=" + component.getName() + ")"), t);
            return false;
        }

        if (component instanceof CMPEntityComponent)
            CMPState.getCMPState(instance).setPrimaryKeyObject(invocation.getEjbID().getPrimaryKey());

        if (!callback(mop, invocation, instance, component.getMOPEjbActivateOperation())
            || !callback(mop, invocation, instance, component.getMOPEjbLoadOperation()))
        {
            component.removeInstance(instance);
            return false;
        }

        setBaselevelInstance(instance);
        return true;
    }

    /**
     * Runs a container callback on the instance for this entity; a failure is copied to the
     * invocation.
     */
    static boolean callback(MOP mop, com.obnefen.eas.ejb.api.c invocation, Object instance, MetaOperation operation)
    {
        com.obnefen.eas.ejb.api.c ic = mop.invokeCallback((MOPEjbEntityComponent) invocation.getEjbComponent(),
            invocation.getEjbID(), instance, operation, MetaOperation.NULL_ARG);

        if (!ic.failed())
            return true;
        if (ic.getSystemException() != null)
            invocation.setSystemException(ic.getSystemException());
        else
            invocation.setSystemException(new javax.ejb.EJBException("Callback " + operation.getSelector() + " failed"),
                ic.getUserException());
        return false;
    }

    public void unsetBaselevelInstance()
    {
        baselevelInstance = null;
    }

    public void remove()
    {
        removed = true;
    }

    public boolean isRemoved()
    {
        return removed;
    }

    /**
     * The instance currently bound to this entity, as an EntityBean.
     */
    EntityBean getEntityBean()
    {
        return (EntityBean) baselevelInstance;
    }
}
