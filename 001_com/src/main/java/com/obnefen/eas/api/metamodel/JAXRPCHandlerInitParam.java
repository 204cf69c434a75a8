package com.obnefen.eas.api.metamodel;

/**
 * The jaxrpc handler init param element of the deployment model.
 */
public interface JAXRPCHandlerInitParam extends XMLNamespaceAwareNamespace {

	public String getValue();

	public void setValue(String value);
}
