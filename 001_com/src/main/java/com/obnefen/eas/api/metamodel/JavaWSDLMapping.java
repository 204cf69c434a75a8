/*
 * Collects the Java-to-WSDL mapping of a web service: package, Java-XML type, exception, service
 * interface and service endpoint interface mappings, added one by one, and the WSDL file name.
 */
package com.obnefen.eas.api.metamodel;

import java.util.Map;

/**
 * The java wsdl mapping element of the deployment model.
 */
public interface JavaWSDLMapping extends XMLNamespaceAwareNamespace {

	public void addExceptionMapping(ExceptionMapping exceptionMapping);

	public void addJavaXMLTypeMapping(JavaXMLTypeMapping javaXMLTypeMapping);

	public void addPackageMapping(PackageMapping packageMapping);

	public void addServiceEndpointInterfaceMapping(ServiceEndpointInterfaceMapping imp);

	public void addServiceInterfaceMapping(ServiceInterfaceMapping imp);

	public JavaXMLTypeMapping[] getJavaXMLTypeMappings();

	/**
	 * Named for a map from XML namespaces to Java packages, the same pairing each PackageMapping
	 * holds through getNamespaceURI and getPackageType.
	 */
	public Map getNamespace2PackageMap();

	public PackageMapping[] getPackageMappings();

	public ServiceEndpointInterfaceMapping[] getServiceEndpointInterfaceMappings();

	public ServiceInterfaceMapping[] getServiceInterfaceMappings();

	public void setWsdlFileName(String name);
}
