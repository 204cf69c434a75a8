/*
 * Schema item that also holds child schema items, added one at a time and read back as an array,
 * by index, or by an int type argument.
 */
package com.obnefen.jaxrpc.f.e;

import com.obnefen.jaxrpc.f.c_2;

public interface SchemaElementContainer extends SchemaElement, c_2 {

	public void addSchemaElement(SchemaElement schemaElement);

	public SchemaElement[] getSchemaElements();

	public SchemaElement getSchemaElement(int index);

	public SchemaElement[] getSchemaElements(int type);
}
