package com.obnefen.eas.api.cmp;

/**
 * The values of the fields of one table key for one row.
 */
public interface KeyValue {

	/**
	 * The key whose fields these values belong to.
	 */
	public TableKey getKey();

	/**
	 * The primary key object of the bean the row belongs to.
	 */
	public Object toPrimaryKey();

	/**
	 * The value of the key's field at the given position of the key.
	 */
	public Object getFieldValue(int fieldIndex);

	/**
	 * The values in the order of the key's fields.
	 */
	public Object[] getFieldValues();
}
