package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.ServletMapping;

/**
 * Default implementation of ServletMapping.
 */
public class ServletMappingImpl extends a implements ServletMapping {
	protected String uRLPattern;


	public void accept(MetaModelVisitor visitor) {
		visitor.visit(this);
	}

	public String getURLPattern() {
		return uRLPattern;
	}

	public void setURLPattern(String value) {
		this.uRLPattern = value;
	}
}
