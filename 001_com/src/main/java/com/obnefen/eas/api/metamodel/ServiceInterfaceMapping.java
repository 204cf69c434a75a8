package com.obnefen.eas.api.metamodel;

/**
 * The service interface mapping element of the deployment model.
 */
public interface ServiceInterfaceMapping extends XMLNamespaceAwareNamespace {

	public void addPortMapping(PortMapping pm);

	public PortMapping[] getPortMappings();

	public String getServiceInterface();

	public QNameWrapper getWSDLServiceName();

	public void setServiceInterface(String serviceInterface);

	public void setWSDLServiceName(QNameWrapper serviceName);
}
