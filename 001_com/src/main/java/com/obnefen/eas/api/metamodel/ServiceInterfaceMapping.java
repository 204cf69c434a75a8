package com.obnefen.eas.api.metamodel;

public interface ServiceInterfaceMapping extends XMLNamespaceAwareNamespace {

	public void addPortMapping(PortMapping portMapping);

	public PortMapping[] getPortMappings();

	public String getServiceInterface();

	public QNameWrapper getWSDLServiceName();

	public void setServiceInterface(String name);

	public void setWSDLServiceName(QNameWrapper qNameWrapper);
}
