package com.obnefen.eas.api.cmp;

import com.obnefen.eas.api.metamodel.EjbRelation;
import com.obnefen.eas.api.metamodel.ModelElement;

/**
 * How a CMP relation is stored in the database. A representation is owned by
 * the relation it stores.
 */
public interface RelationRep extends ModelElement {

	public EjbRelation getRelation();
}
