/*
 * Runs EJB operations for a stateless session component whose callers all share one instance
 * meta-object and one session id. The constructor creates and registers that pair up front. A
 * create operation then returns a local or remote stub bound to the shared id, and it first
 * rebuilds the pair if the component holds none. Any other operation is passed straight to the
 * inherited invoke.
 */
package com.obnefen.eas.ejb.a;

import com.obnefen.eas.ejb.api.MOP;
import com.obnefen.eas.ejb.api.b;
import com.obnefen.eas.ejb.api.c;
import com.obnefen.eas.ejb.api.f;
import com.obnefen.eas.ejb.metamodel.MetaOperation;
import com.obnefen.eas.ejb.metamodel.StatelessSessionComponent;

import java.rmi.RemoteException;

import org.apache.log4j.Category;

public class StatelessSessionInvoker extends d
{
    private final static Category log                      = Category.getInstance(StatelessSessionInvoker.class.getName());

    /**
     * This component stores the shared meta-object and id that this invoker sets up and reuses.
     */
    protected StatelessSessionComponent     ejbComponent;


    /**
     * Constructs a StatelessSessionInvoker
     */
    public StatelessSessionInvoker (StatelessSessionComponent ejbComponent) throws Exception
    {
        this.ejbComponent = ejbComponent;


        try
        {
            b  ejbId;
            f instanceMetaObject;


            // The same id and meta-object are stored on the component and registered with the MOP,
            // so the component and the registry agree on the pair.
            ejbId              = ejbComponent.getMOP().createSessionInstanceID(ejbComponent);
            instanceMetaObject = ejbComponent.getMOP().getMetaObjectFactory().createInstanceMetaObject(ejbComponent);

            // Stateless sessions uses a shared meta-object
            ejbComponent.setSingletonInstanceMetaObject(instanceMetaObject);
            ejbComponent.setSingletonEjbID(ejbId);

            // We still register instance meta-objects in the metamodel's meta-object registry
            ejbComponent.getMOP().registerSessionInstanceMetaObject(ejbId, instanceMetaObject);
        }
        catch (Exception e)
        {
            // Any failure aborts construction, and the new exception carries the component name
            // and the original cause.
            throw new Exception("Failed to initialize shared meta-object for stateless session: " + ejbComponent.getName(), e);
        }

    }


    /**
     * Invokes a method on the POJO EnterpriseBean instance.
     */
    protected void invoke (c      invocationBlock)
    {
        MetaOperation          operation;


        operation = invocationBlock.getEjbOperation();
        // Only a create operation needs the shared id; other operations need no setup here.
        if (operation.isCreateOperation())
        {
            MOP         mop;
            b    ejbId;


            mop = invocationBlock.getMOP();

            ejbId = null;
            // This path runs only when the component holds no shared meta-object, and it repeats
            // the constructor's setup with a new id.
            if (ejbComponent.getSingletonInstanceMetaObject() == null)
            {
                ejbId = mop.createSessionInstanceID(this.ejbComponent);
                try
                {
                    f instanceMetaObject;


                    instanceMetaObject = mop.getMetaObjectFactory().createInstanceMetaObject(ejbComponent);
                    ejbComponent.setSingletonInstanceMetaObject(instanceMetaObject);
                    ejbComponent.setSingletonEjbID(ejbId);

                    // We still register instance meta-objects in the metamodel's meta-object registry
                    mop.registerSessionInstanceMetaObject(ejbId, instanceMetaObject);
                }
                catch (Exception e)
                {
                    // The result is reset before the failure is reported. The failure is reported
                    // as a RemoteException for local and remote calls alike.
                    invocationBlock.setResult(null);

                    invocationBlock.setSystemException(new RemoteException(
                        "Unable to create ejb instance (ejb-name=" + ejbComponent.getName() + "), due to meta-object creation failure: " + e.getMessage()));
                    return;
                }
            }
            else
            {
                // Every create that finds the shared pair returns a stub for this same id, so all
                // those stubs reach one meta-object.
                ejbId = ejbComponent.getSingletonEjbID();
            }

            try
            {
                // Create a stub with the shared ejb-ID
                if (invocationBlock.isLocalInvocation())
                {
                    invocationBlock.setResult(
                            mop.createLocalStub(
                                ejbId,
                                ejbComponent.getLocalInterfaceClass(),
                                invocationBlock.getTransaction()
                            )
                    );
                }
                else
                {
                    invocationBlock.setResult(
                            mop.createStub(ejbId, ejbComponent.getRemoteInterfaceClass())
                    );
                }
            }
            catch (Exception e)
            {
                // A stub failure is reported as a RemoteException for local and remote calls
                // alike.
                invocationBlock.setSystemException(new RemoteException(
                        "Unable to create network-stub for " + ejbComponent.getName() + ": " + e.getMessage()));
                return;
            }
        }
        else
        {
            // Just pass the invocation through
            invoke(operation, invocationBlock);
        }
    }


}
