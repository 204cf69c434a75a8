/*
 * Pairs a namespace prefix with its URI as two plain strings. These are separate from the name,
 * qualified name and owner kept by the base class a, and accept visits no children.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.XMLNamespace;

/**
 * Default implementation of XMLNamespace.
 */
public class XMLNamespaceImpl extends a implements XMLNamespace {
	protected String prefix;
	protected String uri;

	public void accept(MetaModelVisitor visitor) {
		visitor.visit(this);
	}

	public String getPrefix() {
		return prefix;
	}

	public String getURI() {
		return uri;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public void setURI(String uri) {
		this.uri = uri;
	}
}
