package com.obnefen.eas.ejb.a;

import com.obnefen.eas.ejb.api.MOP;
import com.obnefen.eas.ejb.api.b;
import com.obnefen.eas.ejb.api.c;
import com.obnefen.eas.ejb.api.f;
import com.obnefen.eas.ejb.metamodel.MOPEjbEntityComponent;
import com.obnefen.eas.ejb.metamodel.MetaOperation;

import javax.ejb.EJBException;
import javax.ejb.EnterpriseBean;

import org.apache.log4j.Category;

/**
 * Life-cycle facet of entity objects: before completion the instance's state is stored (ejbStore),
 * after completion the instance is passivated and returned to the pool. A removed entity's
 * instance goes back to the pool without being stored.
 */
public class n implements com.obnefen.eas.ejb.api.g
{
    private final static Category log = Category.getInstance(n.class.getName());

    public void afterBegin(c invocationBlock)
    {
    }

    public void beforeCompletion(b ejbId, f metaObject, Object instance, boolean rollback)
    {
        if (rollback || metaObject.isRemoved())
            return;

        MOPEjbEntityComponent component = (MOPEjbEntityComponent) metaObject.getEjbComponent();

        callback(component, ejbId, instance, component.getMOPEjbStoreOperation(), true);
    }

    public void afterCompletion(b ejbId, f metaObject, Object instance, int status)
    {
        MOPEjbEntityComponent component = (MOPEjbEntityComponent) metaObject.getEjbComponent();

        try
        {
            if (!metaObject.isRemoved())
                callback(component, ejbId, instance, component.getMOPEjbPassivateOperation(), false);
        }
        finally
        {
            metaObject.unsetBaselevelInstance();
            component.releaseInstance((EnterpriseBean) instance);
        }
    }

    /**
     * Runs a callback; when mustSucceed is set, a failure is thrown so the transaction rolls back,
     * otherwise it is only logged.
     */
    private void callback(MOPEjbEntityComponent component, b ejbId, Object instance, MetaOperation operation, boolean mustSucceed)
    {
        MOP mop = component.getMOP();
        c ic = mop.invokeCallback(component, ejbId, instance, operation, MetaOperation.NULL_ARG);

        if (!ic.failed())
            return;

        Throwable t = ic.getSystemException() != null ? ic.getSystemException() : ic.getUserException();
        String msg = operation.getSelector() + " failed for " + ejbId;

        if (mustSucceed)
        {
            if (t instanceof EJBException)
                throw (EJBException) t;
            throw new EJBException(msg, t instanceof Exception ? (Exception) t : null);
        }
        log.error(msg, t);
    }
}
