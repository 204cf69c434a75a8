package com.obnefen.jaxrpc.f.e;

public interface XSDEnumeration extends SchemaElementContainer {

	public void setValue(String value);

	public String getValue();

	/**
	 * Returns the original value of the enumeration,
	 * that is the value before any overwrite.
	 */
	public String getOriginalValue();

	/**
	 * Replaces the value while getOriginalValue still returns the earlier one; isValueOverwritten
	 * reports this.
	 */
	public void overwriteValue(String value);

	public boolean isValueOverwritten();
}
