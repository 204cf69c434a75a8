package com.obnefen.eas.api.cmp;

import com.obnefen.eas.api.metamodel.ModelElement;

/**
 * A primary or foreign key of a table: an ordered set of the table's fields.
 */
public interface TableKey extends ModelElement {

	/**
	 * The table owning this key.
	 */
	public TableLayout getTableLayout();

	public TableView getTableView();

	/**
	 * For a foreign key, the table it refers to.
	 */
	public void setTargetTable(TableLayout table);

	public TableLayout getTargetTable();

	public void addField(TableField field);

	public void removeField(TableField field);

	public void setFields(TableField[] fields);

	public TableField[] getFields();

	public void setCompoundPrimaryKeyClass(Class pkClass);

	public Class getCompoundPrimaryKeyClass();

	public void setSimplePrimaryKeyClass(Class pkClass);

	public Class getSimplePrimaryKeyClass();

	/**
	 * Picks the values of this key's fields out of a row holding the values of
	 * all fields of the table.
	 */
	public Object[] extractPKFields(Object[] state);

	/**
	 * Builds the key value of a primary key object.
	 */
	public KeyValue createKeyValue(Object primaryKey);

	/**
	 * Builds the key value from the values of this key's fields.
	 */
	public KeyValue createKeyValue(Object[] fieldValues);

	/**
	 * Builds the value of this key holding the same field values as the given
	 * value of another key.
	 */
	public KeyValue createKeyValue(KeyValue keyValue);

	public int getFieldCount();

	/**
	 * The position of each of this key's fields among the fields of the table.
	 */
	public int[] getFieldIndices();
}
