package com.obnefen.eas.api.metamodel;

import com.obnefen.eas.api.cmp.TableField;

/**
 * The cmp field element of the deployment model.
 */
public interface CMPField extends ModelElement {

	public void addTableField(TableField tableField);

	public TableField[] getTableFields();

	public Class getType();

	public void setAggregate(boolean aggregate);

	public void setTableFields(TableField[] tableFields);

	public void setType(Class type);
}
