package com.obnefen.eas.api.cmp;

import com.obnefen.eas.api.metamodel.Namespace;

/**
 * A relation stored in a junction table that it owns, holding a foreign key
 * to the table of each role.
 */
public interface JXTableRelationRep extends RelationRep, Namespace {

	public TableLayout getJunctionTable();

	public TableKey[] getTableKeys();

	public void setTableKeys(TableKey[] tableKeys);
}
