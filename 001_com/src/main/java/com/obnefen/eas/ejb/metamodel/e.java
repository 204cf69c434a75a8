package com.obnefen.eas.ejb.metamodel;

import com.obnefen.eas.api.cmp.TableField;
import com.obnefen.eas.api.metamodel.a.CMPFieldImpl;

/**
 * cmp-field of a container-managed entity with its run-time view of the table fields it is stored
 * in.
 */
public class e extends CMPFieldImpl
{
	/**
	 * The table fields of this cmp-field, as the run-time table fields that carry their state
	 * index.
	 */
	public d[] getMOPTableFields() {
		TableField[] fields = getTableFields();
		d[] result = new d[fields.length];

		System.arraycopy(fields, 0, result, 0, fields.length);
		return result;
	}

	/**
	 * True when the cmp-field is a dependent value stored in several columns, one per public field
	 * of its type. A plain cmp-field is stored in one column named like the field itself.
	 */
	public boolean isAggregate() {
		TableField[] fields = getTableFields();

		return fields.length != 1 || !fields[0].getName().equals(getName());
	}
}
