package com.obnefen.eas.api.cmp;

/**
 * A relation stored as a foreign key in the table of one of its roles.
 */
public interface ForeignKeyRelationRep extends RelationRep {

	public TableKey getTableKey();

	public void setTableKey(TableKey tableKey);
}
