package com.obnefen.jaxrpc.util.b;

import org.xml.sax.InputSource;

/**
 * Finds a WSDL document and the documents it imports.
 */
public interface b
{
	public boolean baseInputSourceExists();

	public InputSource getBaseInputSource();

	public String getBaseURI();

	/**
	 * Whether the document imported from base under the given location can be found.
	 */
	public boolean inportInputSourceExists(String base, String impuri);

	/**
	 * Returns the imported document, or null; the resolved location becomes the latest import
	 * URI.
	 */
	public InputSource getImportInputSource(String base, String impuri);

	public String getLatestImportURI();
}
