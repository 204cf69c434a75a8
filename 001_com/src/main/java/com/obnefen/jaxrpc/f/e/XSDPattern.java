/*
 * Schema container for a pattern facet, holding the pattern text as a string value.
 */
package com.obnefen.jaxrpc.f.e;

public interface XSDPattern extends SchemaElementContainer {

	public void setValue(String value);

	public String getValue();
}
