/*
 * Holds a validator Class together with a name-to-value map of init parameters that addInitParam
 * fills one entry at a time. Adding a name that already exists replaces its earlier value, because
 * HashMap.put overwrites.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.TagValidator;

import java.util.HashMap;
import java.util.Map;

/**
 * Default implementation of TagValidator.
 */
public class TagValidatorImpl extends a implements TagValidator {
	protected Map initParams = new HashMap();
	protected Class validatorClass;

	public void accept(MetaModelVisitor visitor) {
		visitor.visit(this);
	}

	public void addInitParam(String name, String value) {
		initParams.put(name, value);
	}

	/**
	 * Returns the field itself, so changes the caller makes to the map show up in this element.
	 */
	public Map getInitParams() {
		return initParams;
	}

	public Class getValidatorClass() {
		return validatorClass;
	}

	public void setValidatorClass(Class validatorClass) {
		this.validatorClass = validatorClass;
	}
}
