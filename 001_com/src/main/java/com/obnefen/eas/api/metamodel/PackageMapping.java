package com.obnefen.eas.api.metamodel;

public interface PackageMapping extends XMLNamespaceAwareNamespace {

	public String getNamespaceURI();

	public String getPackageType();

	public void setNamespaceURI(String name);

	public void setPackageType(String name);
}
