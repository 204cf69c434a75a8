package com.obnefen.eas.ejb.metamodel;

import com.obnefen.eas.api.metamodel.EjbOperation;

import com.obnefen.eas.ejb.cmp.CMPState;

import javax.ejb.EntityBean;

import org.apache.log4j.Category;

/**
 * ejbStore callback of a container-managed entity: calls the bean, then stores the CMP state.
 * Exceptions are stored as the user exception, not thrown.
 */
public class H extends l
{
	private static final Category log = Category.getInstance(H.class.getName());

	public H() {
		setSelector("ejbStore()");
		setTransactionAttribute(EjbOperation.TX_ATTR_UNSPECIFIED);
	}

	public void invoke(com.obnefen.eas.ejb.api.c context) {
		EntityBean ejb = (EntityBean) context.getInstance();

		try {
			if (log.isDebugEnabled()) {
				log.debug(new StringBuffer("invoke - entityBean=").append(ejb).toString());
			}

			// The bean prepares its fields in ejbStore, then the container writes the state.
			ejb.ejbStore();
			CMPState.getCMPState(ejb).store(context);
		} catch(Exception ex) {
			context.setUserException(ex);
		}
	}
}
