/*
 * Runs EJB operations for a stateful session component. A create operation builds a fresh bean
 * instance, runs the create method on it and allocates a new session id. It then hands the caller
 * a remote or local stub bound to that id and registers an instance meta-object that wraps the new
 * instance under the id. Every other operation is passed straight to the inherited invoke. A
 * failure at any step is recorded on the invocation block and stops the remaining steps.
 */
package com.obnefen.eas.ejb.a;

import com.obnefen.eas.ejb.api.MOP;
import com.obnefen.eas.ejb.api.b;
import com.obnefen.eas.ejb.api.c;
import com.obnefen.eas.ejb.api.f;
import com.obnefen.eas.ejb.metamodel.MetaOperation;
import com.obnefen.eas.ejb.metamodel.StatefulSessionComponent;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;

import org.apache.log4j.Category;

public class StatefulSessionInvoker extends d
{
    private final static Category log = Category.getInstance(StatefulSessionInvoker.class.getName());

    /**
     * This component supplies the instances, the name and the interface classes used for stubs and
     * error messages.
     */
    protected StatefulSessionComponent     ejbComponent;


    /**
     * Constructs a StatefulSessionInvoker
     */
    public StatefulSessionInvoker (StatefulSessionComponent ejbComponent) throws Exception
    {
        this.ejbComponent = ejbComponent;
    }


    /**
     * Invokes a method on the POJO EnterpriseBean instance.
     */
    protected void invoke (c      invocationBlock)
    {
        MetaOperation      operation;


        operation = invocationBlock.getEjbOperation();

        final MOP       mop = invocationBlock.getMOP();


        if (operation.isCreateOperation())
        {
            SessionBean         instance;


            // Create instance
            instance = null;
            try
            {
                instance =
                        (SessionBean) ejbComponent.createInstance();

                invocationBlock.setInstance(instance);
            }
            catch (Throwable t)
            {
                if (log.isDebugEnabled()) log.debug("", t);

                String tmp = "Unable to create ejb instance; ejb-name=" + ejbComponent.getName() +
                        ", class=" + ejbComponent.getImplementationClass().getName();

                // Remote callers get a RemoteException that wraps the cause. Local callers get an
                // EJBException, with the cause passed separately to setSystemException.
                if (invocationBlock.isRemoteInvocation())
                    invocationBlock.setSystemException(new RemoteException(tmp, t));
                else
                    invocationBlock.setSystemException(new EJBException(tmp), t);
                return;
            }

            // Invoke
            log.debug("before invoke");
            // Runs the create method on the new instance; if it fails, no id, stub or meta-object
            // is made.
            invoke(operation, invocationBlock);
            if (invocationBlock.failed())
                return;

            log.debug("after invoke");

            b    ejbId;


            // A new id is made for every create, so each create call yields a distinct stateful
            // session.
            ejbId = mop.createSessionInstanceID(this.ejbComponent);

            
            // Create stub
            if (invocationBlock.isRemoteInvocation())
            {
                log.debug("creating remote stub");
                try
                {
                    invocationBlock.setResult(mop.createStub(
                            ejbId, ejbComponent.getRemoteInterfaceClass()));
                }
                catch (Exception e)
                {
                    invocationBlock.setSystemException(new RemoteException(
                            "Unable to create network-stub for " + ejbComponent.getName() + ": " + e.getMessage()));
                    return;
                }
            }
            else
            {
                log.debug("creating local stub");
                try
                {
                    // The local stub also receives the block's current transaction.
                    invocationBlock.setResult(
                            mop.createLocalStub(
                                ejbId,
                                ejbComponent.getLocalInterfaceClass(),
                                invocationBlock.getTransaction()
                            )
                    );
                }
                catch (Exception e)
                {
                    // A failure to build the local stub is reported as a CreateException rather
                    // than an EJBException.
                    invocationBlock.setSystemException(new CreateException(
                            "Unable to create local-stub for " + ejbComponent.getName() + ": " + e.getMessage()));
                    return;
                }
            }

            // Create meta-object
            try
            {
                f    instanceMetaObject;


                instanceMetaObject = mop.getMetaObjectFactory().createInstanceMetaObject(ejbComponent);
                // Binds the instance built above to its meta-object, so later calls on this id
                // reach the same bean.
                instanceMetaObject.setBaselevelInstance(instance);

                mop.registerSessionInstanceMetaObject(ejbId, instanceMetaObject);
            }
            catch (Exception e)
            {
                // The stub was already set as the result; clearing it keeps the caller from
                // receiving a stub for an id that has no registered meta-object.
                invocationBlock.setResult(null);

                String tmp = "Unable to create ejb instance (ejb-name=" + ejbComponent.getName() + "), due to meta-object creation failure";
                if (invocationBlock.isRemoteInvocation())
                    invocationBlock.setSystemException(new RemoteException(tmp, e));
                else
                    invocationBlock.setSystemException(new EJBException(tmp, e));
                return;
            }
        }
        else
            invoke(operation, invocationBlock);
    }
}
