package com.obnefen.eas.api.metamodel;

public interface JavaWSDLMapping extends com.obnefen.eas.api.metamodel.XMLNamespaceAwareNamespace {
	public void addExceptionMapping(com.obnefen.eas.api.metamodel.ExceptionMapping exceptionMapping);
	public void addJavaXMLTypeMapping(com.obnefen.eas.api.metamodel.JavaXMLTypeMapping javaXMLTypeMapping);
	public void addPackageMapping(com.obnefen.eas.api.metamodel.PackageMapping packageMapping);
	public void addServiceEndpointInterfaceMapping(com.obnefen.eas.api.metamodel.ServiceEndpointInterfaceMapping serviceEndpointInterfaceMapping);
	public void addServiceInterfaceMapping(com.obnefen.eas.api.metamodel.ServiceInterfaceMapping serviceInterfaceMapping);
	public com.obnefen.eas.api.metamodel.JavaXMLTypeMapping[] getJavaXMLTypeMappings();
	public java.util.Map getNamespace2PackageMap();
	public com.obnefen.eas.api.metamodel.PackageMapping[] getPackageMappings();
	public com.obnefen.eas.api.metamodel.ServiceEndpointInterfaceMapping[] getServiceEndpointInterfaceMappings();
	public com.obnefen.eas.api.metamodel.ServiceInterfaceMapping[] getServiceInterfaceMappings();
	public void setWsdlFileName(java.lang.String name);
}
