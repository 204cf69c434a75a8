/*
 * Declares what web services and web service references share. This covers the display name and
 * icons, the WSDL file, and the JAX-RPC mapping, held both as a file name and as a JavaWSDLMapping
 * object.
 */
package com.obnefen.eas.api.metamodel;

/**
 * The web service info element of the deployment model.
 */
public interface WebServiceInfo extends XMLNamespaceAwareNamespace {

	public String getDisplayName();

	public String getJAXRPCMappingFile();

	public JavaWSDLMapping getJavaWSDLMapping();

	public String getLargeIcon();

	public String getSmallIcon();

	public String getWSDLFile();

	public void setDisplayName(String displayName);

	public void setJAXRPCMappingFile(String jaxrpcMappingFile);

	public void setJavaWSDLMapping(JavaWSDLMapping javaWSDLMapping);

	public void setLargeIcon(String largeIcon);

	public void setSmallIcon(String smallIcon);

	public void setWSDLFile(String wsdlFile);
}
