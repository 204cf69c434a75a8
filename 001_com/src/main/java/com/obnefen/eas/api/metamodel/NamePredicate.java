/*
 * Selects model elements by exact name, for use with Namespace.selectModelElement and similar
 * queries.
 */
package com.obnefen.eas.api.metamodel;

/**
 * Selects the model elements carrying the given name.
 */
public class NamePredicate implements Predicate {

	protected String name;

	public NamePredicate(String name) {
		this.name = name;
	}

	public Class baseType() {
		return ModelElement.class;
	}

	public boolean eval(Object object) {
		if (!(object instanceof ModelElement))
			return false;
		String elementName = ((ModelElement) object).getName();
		// A null name matches only unnamed elements, so new NamePredicate(null) picks elements
		// whose getName() is null.
		return name == null ? elementName == null : name.equals(elementName);
	}
}
