package com.obnefen.eas.api.metamodel.a;

public class CMPFieldImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.CMPField {
	protected boolean aggregate;
	protected com.obnefen.eas.api.cmp.TableField[] tableFields;
	protected java.util.ArrayList tableFieldsList = new java.util.ArrayList();
	protected java.lang.Class type;

	public void accept(com.obnefen.eas.api.metamodel.MetaModelVisitor visitor) {
		visitor.visit(this);
	}
	public void addTableField(com.obnefen.eas.api.cmp.TableField value) {
		tableFieldsList.add(value);
	}
	public com.obnefen.eas.api.cmp.TableField[] getTableFields() {
		return (com.obnefen.eas.api.cmp.TableField[]) tableFieldsList.toArray(new com.obnefen.eas.api.cmp.TableField[tableFieldsList.size()]);
	}
	public java.lang.Class getType() {
		return type;
	}
	public void setAggregate(boolean value) {
		this.aggregate = value;
	}
	public void setTableFields(com.obnefen.eas.api.cmp.TableField[] value) {
		this.tableFields = value;
	}
	public void setType(java.lang.Class value) {
		this.type = value;
	}
}
