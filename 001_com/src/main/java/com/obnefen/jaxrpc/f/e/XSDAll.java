/*
 * Schema container for an all group, carrying its minimum and maximum occurrence counts as ints.
 */
package com.obnefen.jaxrpc.f.e;

public interface XSDAll extends SchemaElementContainer {

	public void setMaxOccurs(int maxOccurs);

	public int getMaxOccurs();

	public void setMinOccurs(int minOccurs);

	public int getMinOccurs();
}
