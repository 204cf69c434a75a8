package com.obnefen.eas.ejb.metamodel;

import com.obnefen.eas.api.metamodel.EjbComponent;
import com.obnefen.eas.api.metamodel.EjbOperation;
import com.obnefen.eas.api.metamodel.EjbSessionComponent;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;
import javax.rmi.CORBA.Stub;
import javax.rmi.PortableRemoteObject;

import org.apache.log4j.Category;

public class IsIdenticalOperation
	extends O
{
	private static final Category log = Category.getInstance(IsIdenticalOperation.class.getName());

	public IsIdenticalOperation()
	{
		setSelector("isIdentical(javax.ejb.EJBObject)");
		setTransactionAttribute(EjbOperation.TX_ATTR_UNSPECIFIED);
	}

	public void invoke(com.obnefen.eas.ejb.api.c invocation)
	{
		// The return value is discarded.
		invocation.getEjbID();
		EjbComponent component = invocation.getEjbComponent();
		EJBObject ejbTarget = (EJBObject) invocation.getArguments()[0];

		// A null target is never identical.
		if(ejbTarget == null) {
			invocation.setResult(false);
			return;
		}

		try
		{
			Stub thisStub = (Stub) invocation.getMOP().createStub(invocation.getEjbID(), invocation.getEjbComponent().getRemoteInterfaceClass());

			Stub otherStub = (Stub) PortableRemoteObject.toStub(ejbTarget);

			// The stub returned from PortableRemoteObject is interesting
			// for JRMP, but for IIOP we use the _is_equivalent function.

			// Because stateless session instances are not identifiable by
			// the server, we fall back on an optimized implementation, that
			// do not require a RMI invocation.

			if(component.isSessionComponent() == false || ((EjbSessionComponent) component).getSessionType() != EjbSessionComponent.SESSION_TYPE_STATELESS)
			{
				// Stateful sessions and entities have server identity, so the two stubs are
				// compared by IIOP equivalence.
				invocation.setResult(new Boolean(otherStub._is_equivalent(thisStub)));
			}
			else
			{
				try
				{
					// All instances of one stateless bean are identical, so the only test is
					// whether the target narrows to this component's remote interface.
					PortableRemoteObject.narrow(otherStub, component.getRemoteInterfaceClass());
					invocation.setResult(Boolean.TRUE);
				}
				catch(Exception e)
				{
					invocation.setResult(Boolean.FALSE);
				}
			}
		}
		catch(Exception e)
		{
			log.error("invoke", e);
			// Any failure while building or comparing stubs is logged and returned to the caller
			// as a RemoteException.
			invocation.setSystemException(new RemoteException("Unable to compare instances: " + e.getMessage()));
		}
	}
}
