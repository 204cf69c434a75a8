package com.obnefen.jaxrpc.f.e;

public interface XSDImport extends SchemaElement {

	/**
	 * namespace is the imported schema's target namespace; schemaLocation is where it is loaded
	 * from.
	 */
	public void setNamespace(String namespace);

	public String getNamespace();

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
