package com.obnefen.eas.api.cmp;

public interface JXTableRelationRep extends com.obnefen.eas.api.cmp.RelationRep {
	public void addModelElement(com.obnefen.eas.api.cmp.TableLayout tableLayout);
	public com.obnefen.eas.api.cmp.TableLayout getJunctionTable();
	public java.lang.Object getRelation();
	public com.obnefen.eas.api.cmp.TableKey[] getTableKeys();
	public void setTableKeys(com.obnefen.eas.api.cmp.TableKey[] tableKeys);
}
