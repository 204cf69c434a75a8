package com.obnefen.eas.api.metamodel;

/**
 * The package mapping element of the deployment model.
 */
public interface PackageMapping extends XMLNamespaceAwareNamespace {

	public String getNamespaceURI();

	public String getPackageType();

	public void setNamespaceURI(String namespaceURI);

	public void setPackageType(String packageType);
}
