package com.obnefen.eas.api.metamodel;

public interface CMPField extends com.obnefen.eas.api.metamodel.ModelElement {
	public void addTableField(com.obnefen.eas.api.cmp.TableField tableField);
	public com.obnefen.eas.api.cmp.TableField[] getTableFields();
	public java.lang.Class getType();
	public void setAggregate(boolean flag);
	public void setTableFields(com.obnefen.eas.api.cmp.TableField[] tableFields);
	public void setType(java.lang.Class aClass);
}
