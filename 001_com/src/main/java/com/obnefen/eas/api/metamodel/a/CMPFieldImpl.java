/*
 * Describes a container-managed field: its Java type, an aggregate flag, and the table fields it
 * maps to. The table fields are kept in an ArrayList in the order they were added. accept hands
 * only this element to the visitor.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.cmp.TableField;
import com.obnefen.eas.api.metamodel.CMPField;
import com.obnefen.eas.api.metamodel.MetaModelVisitor;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Default implementation of CMPField.
 */
public class CMPFieldImpl extends a implements CMPField {
	/**
	 * False until setAggregate is called.
	 */
	protected boolean aggregate;
	protected ArrayList tableFieldsList = new ArrayList();
	protected Class type;

	public void accept(MetaModelVisitor visitor) {
		visitor.visit(this);
	}

	public void addTableField(TableField tableField) {
		tableFieldsList.add(tableField);
	}

	public TableField[] getTableFields() {
		// Copies the list into a new array of exactly its size, so changing the array leaves the
		// field unchanged.
		return (TableField[]) tableFieldsList.toArray(new TableField[tableFieldsList.size()]);
	}

	public Class getType() {
		return type;
	}

	public void setAggregate(boolean aggregate) {
		this.aggregate = aggregate;
	}

	public void setTableFields(TableField[] tableFields) {
		// Replaced by a growable copy so that later addTableField calls still work. A null array
		// throws NullPointerException.
		tableFieldsList = new ArrayList(Arrays.asList(tableFields));
	}

	public void setType(Class type) {
		this.type = type;
	}

	public boolean isAggregate() {
		return aggregate;
	}
}
