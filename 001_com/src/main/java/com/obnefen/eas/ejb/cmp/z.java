/*
 * Operations for one side of a relationship: read its role, link a source key to a target key,
 * unlink a source key.
 */
package com.obnefen.eas.ejb.cmp;

import com.obnefen.eas.api.cmp.KeyValue;
import com.obnefen.eas.api.metamodel.EjbRelationshipRole;

public interface z
{
	public abstract EjbRelationshipRole getEjbRelationshipRole();

	public abstract void connect(KeyValue from, KeyValue to, boolean force);

	public abstract void disconnect(KeyValue from);
}
