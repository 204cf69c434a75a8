package com.obnefen.eas.api.metamodel;

public interface PackageMapping extends com.obnefen.eas.api.metamodel.XMLNamespaceAwareNamespace {
	public java.lang.String getNamespaceURI();
	public java.lang.String getPackageType();
	public void setNamespaceURI(java.lang.String name);
	public void setPackageType(java.lang.String name);
}
