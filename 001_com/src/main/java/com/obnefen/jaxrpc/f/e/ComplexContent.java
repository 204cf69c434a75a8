/*
 * Schema container for complex content, adding only a flag for mixed text and element content.
 */
package com.obnefen.jaxrpc.f.e;

public interface ComplexContent extends SchemaElementContainer {

	public void setMixed(boolean mixed);

	public boolean isMixed();
}
