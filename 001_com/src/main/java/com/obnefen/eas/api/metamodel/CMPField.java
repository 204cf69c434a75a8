/*
 * Model of a container-managed field: its Java type, whether it is an aggregate, and the table
 * fields it maps to.
 */
package com.obnefen.eas.api.metamodel;

import com.obnefen.eas.api.cmp.TableField;

/**
 * The cmp field element of the deployment model.
 */
public interface CMPField extends ModelElement {

	public void addTableField(TableField value);

	public TableField[] getTableFields();

	public Class getType();

	public void setAggregate(boolean value);

	public void setTableFields(TableField[] value);

	public void setType(Class value);

	public boolean isAggregate();
}
