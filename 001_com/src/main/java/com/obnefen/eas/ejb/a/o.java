package com.obnefen.eas.ejb.a;

import javax.ejb.EnterpriseBean;

/**
 * Meta-object receiving the message deliveries of a message-driven bean. Each delivery runs on a
 * pooled instance, which goes back to the pool afterwards, or is discarded after a system
 * exception.
 */
public class o extends BaseHomeMetaObject
{
    public o(com.obnefen.eas.ejb.metamodel.j ejbComponent)
    {
        super(ejbComponent);
    }

    protected void dispatch(com.obnefen.eas.ejb.api.c invocation)
    {
        EnterpriseBean instance;

        try
        {
            instance = ejbComponent.createInstance();
        }
        catch (Throwable t)
        {
            invocation.setSystemException(new javax.ejb.EJBException("Unable to get message-driven bean instance (ejb-name="
                + ejbComponent.getName() + "): " + t.getMessage()), t);
            return;
        }

        invocation.setInstance(instance);
        try
        {
            invocation.getEjbOperation().invoke(invocation);
        }
        finally
        {
            if (invocation.getSystemException() != null)
                ejbComponent.removeInstance(instance);
            else
                ejbComponent.releaseInstance(instance);
        }
    }
}
