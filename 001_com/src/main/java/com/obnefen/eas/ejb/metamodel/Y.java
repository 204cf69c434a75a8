/*
 * Builds the getEJBMetaData() result from the component's own description and its stored home
 * object, with no bean call.
 */
package com.obnefen.eas.ejb.metamodel;

import com.obnefen.eas.api.metamodel.EjbEntityComponent;
import com.obnefen.eas.api.metamodel.EjbOperation;
import com.obnefen.eas.api.metamodel.EjbSessionComponent;
import com.obnefen.eas.util.ejb.DefaultEjbMetaData;

/**
 * getEJBMetaData(): the metadata of the component's remote view.
 */
public class Y extends V
{
	public Y() {
		setSelector("getEJBMetaData()");
		setTransactionAttribute(EjbOperation.TX_ATTR_UNSPECIFIED);
	}

	public void invoke(com.obnefen.eas.ejb.api.c invocation) {
		MOPEjbComponent component = invocation.getEjbComponent();
		boolean isSession = component.isSessionComponent();
		// Any session type other than stateful counts as stateless. For example, a stateful
		// session gives isSession true and isStateless false.
		boolean isStateless = isSession
			&& ((EjbSessionComponent) component).getSessionType() != EjbSessionComponent.SESSION_TYPE_STATEFUL;
		// Only entity components have a primary key class; every other component passes null.
		Class keyClass = component.isEntityComponent() ? ((EjbEntityComponent) component).getPrimarykeyClass() : null;

		invocation.setResult(new DefaultEjbMetaData(component.getEjbHomeObject(),
			component.getHomeInterfaceClass(),
			component.getRemoteInterfaceClass(),
			keyClass,
			isSession,
			isStateless));
	}
}
