package com.obnefen.eas.ejb.a;

import com.obnefen.eas.ejb.metamodel.MOPEjbComponent;
import com.obnefen.eas.jdbcpool.JdbcPoolKernlet;

import java.sql.Connection;
import java.util.Collection;
import java.util.Iterator;

import org.apache.log4j.Category;

/**
 * Home meta-object. It runs each invocation made on a home through the security facet, the
 * transaction facet and the home's own dispatch, in that order, like the instance meta-objects do.
 */
public abstract class BaseHomeMetaObject implements com.obnefen.eas.ejb.api.e
{
    private static final Category log = Category.getInstance(BaseHomeMetaObject.class.getName());

    protected final MOPEjbComponent ejbComponent;

    protected com.obnefen.eas.ejb.api.j transactionFacet;

    protected com.obnefen.eas.ejb.api.k securityFacet;

    protected BaseHomeMetaObject(MOPEjbComponent ejbComponent)
    {
        this.ejbComponent = ejbComponent;
    }

    public MOPEjbComponent getEjbComponent()
    {
        return ejbComponent;
    }

    public void setTransactionFacet(com.obnefen.eas.ejb.api.j tf)
    {
        transactionFacet = tf;
    }

    public com.obnefen.eas.ejb.api.j getTransactionFacet()
    {
        return transactionFacet;
    }

    public void setSecurityFacet(com.obnefen.eas.ejb.api.k sf)
    {
        securityFacet = sf;
    }

    public com.obnefen.eas.ejb.api.k getSecurityFacet()
    {
        return securityFacet;
    }

    public boolean isInstanceMetaObject()
    {
        return false;
    }

    /**
     * A failure in one step skips the later steps; the after-steps still run for every step that
     * began.
     */
    public void handleInvocation(com.obnefen.eas.ejb.api.c invocation)
    {
        securityFacet.beforeInvocation(invocation);
        if (!invocation.failed())
        {
            JdbcPoolKernlet.pushInvocation();
            transactionFacet.beforeInvocation(invocation);
            if (!invocation.failed())
            {
                dispatch(invocation);
            }
            warnOpenConnections(JdbcPoolKernlet.popInvocation());
            transactionFacet.afterInvocation(invocation);
        }
        securityFacet.afterInvocation(invocation);
    }

    /**
     * Performs the home operation of the invocation.
     */
    protected abstract void dispatch(com.obnefen.eas.ejb.api.c invocation);

    private void warnOpenConnections(Collection openJdbcConnections)
    {
        if (openJdbcConnections == null)
            return;
        for (Iterator i = openJdbcConnections.iterator(); i.hasNext(); )
        {
            Connection con = (Connection) i.next();
            log.warn("Open JDBC Connection; con=" + con);
        }
    }
}
