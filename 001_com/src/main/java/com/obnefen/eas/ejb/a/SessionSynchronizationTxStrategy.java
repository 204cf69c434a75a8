/*
 * Forwards transaction synchronization events to a stateful session bean instance that implements
 * SessionSynchronization. afterBegin calls the bean directly and records any failure on the
 * invocation block instead of throwing. beforeCompletion calls the bean only when the transaction
 * is not being rolled back. afterCompletion routes the call through the component's MOP as a
 * callback operation and rethrows its system exception. The instance reaches the first method
 * through the invocation block and the other two as a plain argument.
 */
package com.obnefen.eas.ejb.a;

import com.obnefen.eas.ejb.api.b;
import com.obnefen.eas.ejb.api.c;
import com.obnefen.eas.ejb.api.f;
import com.obnefen.eas.ejb.metamodel.StatefulSessionComponent;

import java.rmi.RemoteException;

import javax.ejb.EnterpriseBean;
import javax.ejb.SessionSynchronization;
import javax.transaction.Status;

import org.apache.log4j.Category;

/**
 * Use this strategy for stateful session beans that implements the 
 * javax.ejb.SessionSynchronization interface.
 */
public class SessionSynchronizationTxStrategy implements com.obnefen.eas.ejb.api.g
{
    private final static Category log = Category.getInstance(SessionSynchronizationTxStrategy.class.getName());
    

    /**
     * Calls SessionSynchronization.afterBegin()
     */
    public void afterBegin (c      invocationBlock)
    {
        SessionSynchronization      bean;
        
        if (log.isDebugEnabled())
            log.debug("afterBegin begin");
        
        // The cast requires the instance on the block to implement SessionSynchronization; any
        // other bean causes a ClassCastException here, outside the try below.
        bean = (SessionSynchronization)invocationBlock.getInstance();
        
        try
        {
            bean.afterBegin();
        }
        catch (RemoteException e)
        {
            // A RemoteException from the bean is stored as the user exception; any other exception
            // becomes a system RemoteException that carries the original class name and message.
            invocationBlock.setUserException(e);
        }
        catch (Exception e)
        {
            invocationBlock.setSystemException(
                new RemoteException("Illegal exception thrown from SessionSynchronization.afterBegin: " + e.getClass().getName() + ": " + e.getMessage()));
        }
        
        if (log.isDebugEnabled())
            log.debug("afterBegin end");
    }
    
    
    /**
     * Calls SessionSynchronization.beforeCompletion()
     */
    public void beforeCompletion (b    ejbId,
                                  f    metaObject,
                                  Object                instance,
                                  boolean               rollback)
    throws Throwable
    {
        if (log.isDebugEnabled())
            log.debug("beforeCompletion begin");

        // If the transaction is rolled back, do not call the SessionSynchronization callbacks
        if (!rollback)
        {  
            SessionSynchronization      bean;
            
            // This cast has the same requirement as in afterBegin, and exceptions from the bean
            // propagate to the caller.
            bean = (SessionSynchronization)instance;
            bean.beforeCompletion();
        }
        
        if (log.isDebugEnabled())
            log.debug("beforeCompletion end");
    }
    
    
    /**
     * Calls SessionSynchronization.afterCompletion()
     */
    public void afterCompletion (b    ejbId,
                                 f    metaObject,
                                 final Object                finalInstance,
                                 int           status)
    throws Throwable
    {
        if (log.isDebugEnabled())
            log.debug("afterCompletion begin, status=" + status + ", isCommitted=" + (status == Status.STATUS_COMMITTED));

        StatefulSessionComponent     ejbComponent;
        
        // The meta-object must belong to a stateful session component, because its component is
        // cast to StatefulSessionComponent to reach the MOP and the after-completion operation.
        ejbComponent = (StatefulSessionComponent)metaObject.getEjbComponent();
        
        // This block receives the outcome of the callback. Its single boolean argument is TRUE
        // only when status equals STATUS_COMMITTED, so STATUS_ROLLEDBACK, for example, passes
        // FALSE.
        c               invocationBlock;
        
        // Invoke the afterCompletion callback through the MOP
        invocationBlock = ejbComponent.getMOP().invokeCallback(
            ejbComponent,
            ejbId,
            (EnterpriseBean)finalInstance,
            ejbComponent.getMOPEjbAfterCompletionOperation(),
            new Object[] { (status == Status.STATUS_COMMITTED) ? Boolean.TRUE : Boolean.FALSE} );
        
        // A failed callback becomes a thrown system exception. If the block failed without a
        // system exception, the method returns normally.
        if (invocationBlock.failed())
        {
            Throwable       t;
            
            t = invocationBlock.getSystemException();
            if (t != null)
                throw t;
            
            t = invocationBlock.getSystemException();
            if (t != null)
                throw t;
        }
        
        if (log.isDebugEnabled())
            log.debug("afterCompletion end");
    }   
}
