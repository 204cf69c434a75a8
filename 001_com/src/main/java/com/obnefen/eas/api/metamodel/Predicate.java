package com.obnefen.eas.api.metamodel;

/**
 * Selects model elements of a namespace. Only elements that are instances of
 * <CODE>baseType()</CODE> are handed to <CODE>eval</CODE>.
 */
public interface Predicate {

	/**
	 * The type every element has to be an instance of before it is evaluated.
	 */
	public Class baseType();

	/**
	 * Returns true when the element is selected.
	 */
	public boolean eval(Object object);
}
