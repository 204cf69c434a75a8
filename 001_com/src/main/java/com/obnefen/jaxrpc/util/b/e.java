package com.obnefen.jaxrpc.util.b;

import javax.wsdl.xml.WSDLLocator;

import org.xml.sax.InputSource;

/**
 * Lets WSDL4J read a WSDL document and its imports through a resolver.
 */
public class e implements WSDLLocator
{
	protected b resolver;

	public e(b resolver)
	{
		this.resolver = resolver;
	}

	public InputSource getBaseInputSource()
	{
		return resolver.getBaseInputSource();
	}

	public InputSource getImportInputSource(String parentLocation, String importLocation)
	{
		return resolver.getImportInputSource(parentLocation, importLocation);
	}

	public String getBaseURI()
	{
		return resolver.getBaseURI();
	}

	public String getLatestImportURI()
	{
		return resolver.getLatestImportURI();
	}

	/**
	 * The resolver hands out fresh input sources, so there is nothing to release.
	 */
	public void close()
	{
	}
}
