package com.obnefen.eas.api.metamodel;

public interface ServiceInterfaceMapping extends com.obnefen.eas.api.metamodel.XMLNamespaceAwareNamespace {
	public void addPortMapping(com.obnefen.eas.api.metamodel.PortMapping portMapping);
	public com.obnefen.eas.api.metamodel.PortMapping[] getPortMappings();
	public java.lang.String getServiceInterface();
	public com.obnefen.eas.api.metamodel.QNameWrapper getWSDLServiceName();
	public void setServiceInterface(java.lang.String name);
	public void setWSDLServiceName(com.obnefen.eas.api.metamodel.QNameWrapper qNameWrapper);
}
