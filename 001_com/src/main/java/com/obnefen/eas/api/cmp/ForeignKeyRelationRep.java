package com.obnefen.eas.api.cmp;

public interface ForeignKeyRelationRep extends com.obnefen.eas.api.cmp.RelationRep {
	public com.obnefen.eas.api.cmp.TableKey getTableKey();
	public void setTableKey(com.obnefen.eas.api.cmp.TableKey tableKey);
}
