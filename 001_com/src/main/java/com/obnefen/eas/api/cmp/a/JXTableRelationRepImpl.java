package com.obnefen.eas.api.cmp.a;

import com.obnefen.eas.api.cmp.JXTableRelationRep;
import com.obnefen.eas.api.cmp.TableKey;
import com.obnefen.eas.api.cmp.TableLayout;
import com.obnefen.eas.api.metamodel.EjbRelation;
import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.TypePredicate;

/**
 * Default implementation of junction table relation representations. The
 * junction table is the table layout this representation owns.
 */
public class JXTableRelationRepImpl extends com.obnefen.eas.api.metamodel.a.b implements JXTableRelationRep
{
	protected TableKey[] tableKeys = new TableKey[0];

	public EjbRelation getRelation()
	{
		return (EjbRelation) getOwner();
	}

	public TableLayout getJunctionTable()
	{
		return (TableLayout) selectModelElement(new TypePredicate(TableLayout.class));
	}

	public TableKey[] getTableKeys()
	{
		return tableKeys;
	}

	public void setTableKeys(TableKey[] tableKeys)
	{
		this.tableKeys = tableKeys;
	}

	/**
	 * Visits this representation before the junction table it owns.
	 */
	public void accept(MetaModelVisitor visitor)
	{
		visitor.visit(this);
		visitChildren(visitor);
	}
}
