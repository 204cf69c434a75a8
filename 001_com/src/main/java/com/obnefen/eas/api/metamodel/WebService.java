package com.obnefen.eas.api.metamodel;

public interface WebService extends com.obnefen.eas.api.metamodel.XMLNamespaceAwareNamespace {
	public java.lang.String getJAXRPCMappingFile();
	public java.lang.Object getJavaWSDLMapping();
	public com.obnefen.eas.api.metamodel.PortComponent[] getPortComponents();
	public java.lang.Object getWSDLFile();
	public java.lang.String getWsdlPublishLocation();
	public java.lang.Object resolveSystemProperty(java.lang.String name, int value);
	public void setDisplayName(java.lang.String name);
	public void setJAXRPCMappingFile(java.lang.String name);
	public void setJavaWSDLMapping(com.obnefen.eas.api.metamodel.JavaWSDLMapping javaWSDLMapping);
	public void setLargeIcon(java.lang.String name);
	public void setSmallIcon(java.lang.String name);
	public void setWSDLFile(java.lang.String name);
	public void setWsdlPublishLocation(java.lang.String name);
}
