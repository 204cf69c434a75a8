package com.obnefen.eas.api.cmp;

public interface TableKey extends com.obnefen.eas.api.metamodel.ModelElement {
	public void addField(com.obnefen.eas.api.cmp.TableField tableField);
	public com.obnefen.eas.api.cmp.KeyValue createKeyValue(com.obnefen.eas.api.cmp.KeyValue keyValue);
	public java.lang.Object[] extractPKFields(java.lang.Object[] values);
	public java.lang.Class getCompoundPrimaryKeyClass();
	public int[] getFieldIndices();
	public com.obnefen.eas.api.cmp.TableField[] getFields();
	public java.lang.Class getSimplePrimaryKeyClass();
	public com.obnefen.eas.api.cmp.TableLayout getTableLayout();
	public com.obnefen.eas.api.cmp.TableLayout getTargetTable();
	public void removeField(com.obnefen.eas.api.cmp.TableField tableField);
	public void setCompoundPrimaryKeyClass(java.lang.Class aClass);
	public void setFields(com.obnefen.eas.api.cmp.TableField[] tableFields);
	public void setSimplePrimaryKeyClass(java.lang.Class aClass);
	public void setTargetTable(com.obnefen.eas.api.cmp.TableLayout tableLayout);
}
