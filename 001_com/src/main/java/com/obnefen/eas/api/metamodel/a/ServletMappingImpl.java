/*
 * A leaf model element that stores one URL pattern, while its name, owner and descriptions come
 * from the base class a. Its accept method passes only this element to the visitor.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.ServletMapping;

/**
 * Default implementation of ServletMapping.
 */
public class ServletMappingImpl extends a implements ServletMapping {
	protected String urlPattern;

	public void accept(MetaModelVisitor visitor) {
		visitor.visit(this);
	}

	public String getURLPattern() {
		return urlPattern;
	}

	public void setURLPattern(String urlPattern) {
		this.urlPattern = urlPattern;
	}
}
