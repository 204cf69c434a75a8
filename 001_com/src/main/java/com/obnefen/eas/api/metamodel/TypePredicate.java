package com.obnefen.eas.api.metamodel;

/**
 * Selects every element that is an instance of the given type.
 */
public class TypePredicate implements Predicate {

	protected Class type;

	public TypePredicate(Class type) {
		this.type = type;
	}

	public Class baseType() {
		return type;
	}

	public boolean eval(Object object) {
		return type.isInstance(object);
	}
}
