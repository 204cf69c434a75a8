package com.obnefen.jaxrpc.f.e;

/**
 * Unlike XSDImport, there is no namespace, since included content joins the including schema's
 * namespace.
 */
public interface XSDInclude extends SchemaElement {

	public void setSchemaLocation(String schemaLocation);

	public String getSchemaLocation();

	/**
	 * Sets whether this schema should be built.
	 */
	public void setBuild(boolean build);

	/**
	 * Gets whether this schema should be built.
	 */
	public boolean isBuild();
}
