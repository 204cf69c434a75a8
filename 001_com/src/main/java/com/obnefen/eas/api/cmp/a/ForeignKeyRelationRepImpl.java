package com.obnefen.eas.api.cmp.a;

public class ForeignKeyRelationRepImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.cmp.ForeignKeyRelationRep {
	protected com.obnefen.eas.api.cmp.TableKey tableKey;

	public com.obnefen.eas.api.cmp.TableKey getTableKey() {
		return tableKey;
	}
	public void setTableKey(com.obnefen.eas.api.cmp.TableKey value) {
		this.tableKey = value;
	}
}
