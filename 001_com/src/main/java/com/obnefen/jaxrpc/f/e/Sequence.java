/*
 * Schema container for a sequence group, carrying its minimum and maximum occurrence counts as
 * ints.
 */
package com.obnefen.jaxrpc.f.e;

public interface Sequence extends SchemaElementContainer {

	public void setMaxOccurs(int maxOccurs);

	public int getMaxOccurs();

	public void setMinOccurs(int minOccurs);

	public int getMinOccurs();
}
