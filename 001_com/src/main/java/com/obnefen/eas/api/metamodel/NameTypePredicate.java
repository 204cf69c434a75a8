package com.obnefen.eas.api.metamodel;

/**
 * Selects the model elements of the given type that carry the given name.
 */
public class NameTypePredicate extends TypePredicate {

	protected String name;

	public NameTypePredicate(String name, Class type) {
		super(type);
		this.name = name;
	}

	public boolean eval(Object object) {
		if (!super.eval(object))
			return false;
		String elementName = ((ModelElement) object).getName();
		return name == null ? elementName == null : name.equals(elementName);
	}
}
