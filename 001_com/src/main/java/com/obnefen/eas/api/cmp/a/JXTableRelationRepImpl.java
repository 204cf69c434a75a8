package com.obnefen.eas.api.cmp.a;

public class JXTableRelationRepImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.cmp.JXTableRelationRep {
	protected com.obnefen.eas.api.cmp.TableLayout junctionTable;
	protected java.util.ArrayList modelElementsList = new java.util.ArrayList();
	protected java.lang.Object relation;
	protected com.obnefen.eas.api.cmp.TableKey[] tableKeys;
	protected java.util.ArrayList tableKeysList = new java.util.ArrayList();

	public void addModelElement(com.obnefen.eas.api.cmp.TableLayout value) {
		modelElementsList.add(value);
	}
	public com.obnefen.eas.api.cmp.TableLayout getJunctionTable() {
		return junctionTable;
	}
	public java.lang.Object getRelation() {
		return relation;
	}
	public com.obnefen.eas.api.cmp.TableKey[] getTableKeys() {
		return (com.obnefen.eas.api.cmp.TableKey[]) tableKeysList.toArray(new com.obnefen.eas.api.cmp.TableKey[tableKeysList.size()]);
	}
	public void setTableKeys(com.obnefen.eas.api.cmp.TableKey[] value) {
		this.tableKeys = value;
	}
}
