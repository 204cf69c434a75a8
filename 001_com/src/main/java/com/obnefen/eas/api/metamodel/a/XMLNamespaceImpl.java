package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.XMLNamespace;

/**
 * Default implementation of XMLNamespace.
 */
public class XMLNamespaceImpl extends a implements XMLNamespace {
	protected String prefix;
	protected String uRI;


	public void accept(MetaModelVisitor visitor) {
		visitor.visit(this);
	}

	public String getPrefix() {
		return prefix;
	}

	public String getURI() {
		return uRI;
	}

	public void setPrefix(String value) {
		this.prefix = value;
	}

	public void setURI(String value) {
		this.uRI = value;
	}
}
