package com.obnefen.eas.api.metamodel;

/**
 * A namespace that holds XML namespace declarations. Prefixes and URIs not
 * declared here are looked up in the owning namespaces.
 */
public interface XMLNamespaceAwareNamespace extends Namespace {

	public void addNamespaceDeclaration(XMLNamespace declaration);

	/**
	 * The URI declared for the prefix, or null.
	 */
	public String findNamespaceURIFromPrefix(String prefix);

	/**
	 * The prefix declared for the URI, or null.
	 */
	public String findPrefixFromNamespaceURI(String uri);
}
