/*
 * Records the foreign key that stores a relation, with the owning model element taken as the
 * relation; visitors are handed only this representation, not any children.
 */
package com.obnefen.eas.api.cmp.a;

import com.obnefen.eas.api.cmp.ForeignKeyRelationRep;
import com.obnefen.eas.api.cmp.TableKey;
import com.obnefen.eas.api.metamodel.EjbRelation;
import com.obnefen.eas.api.metamodel.MetaModelVisitor;

/**
 * Default implementation of foreign key relation representations.
 */
public class ForeignKeyRelationRepImpl extends com.obnefen.eas.api.metamodel.a.a implements ForeignKeyRelationRep
{
	protected TableKey tableKey;

	public EjbRelation getRelation()
	{
		// An owner that is not an EjbRelation gives a ClassCastException.
		return (EjbRelation) getOwner();
	}

	public TableKey getTableKey()
	{
		return tableKey;
	}

	public void setTableKey(TableKey tableKey)
	{
		this.tableKey = tableKey;
	}

	public void accept(MetaModelVisitor visitor)
	{
		visitor.visit(this);
	}
}
