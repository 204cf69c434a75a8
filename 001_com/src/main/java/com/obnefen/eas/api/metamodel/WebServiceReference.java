package com.obnefen.eas.api.metamodel;

public interface WebServiceReference extends com.obnefen.eas.api.metamodel.XMLNamespaceAwareNamespace {
	public void addJAXRPCHandler(com.obnefen.eas.api.metamodel.JAXRPCHandler jAXRPCHandler);
	public void addPortInfo(com.obnefen.eas.api.metamodel.PortInfo portInfo);
	public com.obnefen.eas.api.metamodel.JAXRPCHandler[] getJAXRPCHandlers();
	public java.lang.String getJAXRPCMappingFile();
	public com.obnefen.eas.api.metamodel.JavaWSDLMapping getJavaWSDLMapping();
	public com.obnefen.eas.api.metamodel.PortInfo[] getPortInfo();
	public java.lang.String getServiceInterface();
	public java.lang.String getServiceInterfaceImpl();
	public com.obnefen.eas.api.metamodel.QNameWrapper getServiceQName();
	public java.lang.Object getServiceReferenceValue();
	public java.lang.String getWSDLFile();
	public java.lang.String getWsdlOverride();
	public java.lang.Object resolveSystemProperty(java.lang.String name, int value);
	public void setDisplayName(java.lang.String name);
	public void setJAXRPCMappingFile(java.lang.String name);
	public void setJavaWSDLMapping(com.obnefen.eas.api.metamodel.JavaWSDLMapping javaWSDLMapping);
	public void setLargeIcon(java.lang.String name);
	public void setServiceInterface(java.lang.String name);
	public void setServiceInterfaceImpl(java.lang.String name);
	public void setSmallIcon(java.lang.String name);
	public void setWSDLFile(java.lang.String name);
	public void setWsdlOverride(java.lang.String name);
}
