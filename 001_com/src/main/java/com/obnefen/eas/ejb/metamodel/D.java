package com.obnefen.eas.ejb.metamodel;

import com.obnefen.eas.api.cmp.KeyValue;

import java.sql.SQLException;

import javax.ejb.ObjectNotFoundException;

/**
 * findByPrimaryKey of a container-managed entity: selects the entity's row by key and returns a
 * stub for it, or ObjectNotFoundException when there is no such row.
 */
public class D extends E
{
	protected final CMPEntityComponent component;

	public D(CMPEntityComponent component) {
		this.component = component;
	}

	public void invoke(com.obnefen.eas.ejb.api.c invocation) {
		Object primaryKey = invocation.getArguments()[0];

		try {
			KeyValue key = component.getTableLayout().getPrimaryKey().createKeyValue(primaryKey);

			if (!component.getSelectCall().call(key).iterator().hasNext()) {
				invocation.setUserException(new ObjectNotFoundException("No " + component.getName() + " with primary key " + primaryKey));
				return;
			}
			invocation.setResult(createStub(invocation, invocation.getMOP().createEntityInstanceID(component, primaryKey)));
		} catch (SQLException e) {
			systemFailure(invocation, "findByPrimaryKey failed on <ejb-name=" + component.getName() + ">", e);
		} catch (Exception e) {
			systemFailure(invocation, "Unable to create stub for finder result", e);
		}
	}
}
