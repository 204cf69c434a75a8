package com.obnefen.eas.api.metamodel;

import com.obnefen.eas.api.cmp.TableField;

public interface CMPField extends ModelElement {

	public void addTableField(TableField tableField);

	public TableField[] getTableFields();

	public Class getType();

	public void setAggregate(boolean flag);

	public void setTableFields(TableField[] tableFields);

	public void setType(Class aClass);
}
