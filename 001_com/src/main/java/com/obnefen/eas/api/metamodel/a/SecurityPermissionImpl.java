/*
 * Holds one permission spec string, read back unchanged; visiting reaches only this element.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.SecurityPermission;

/**
 * Default implementation of SecurityPermission.
 */
public class SecurityPermissionImpl extends a implements SecurityPermission {
	protected String spec;

	public void accept(MetaModelVisitor visitor) {
		visitor.visit(this);
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}

	public String getSpec() {
		return spec;
	}
}
