/*
 * Declares a port component of the deployment model. It is a namespace-aware element that takes
 * JAX-RPC handlers one at a time and returns them as an array. It holds its service endpoint
 * interface as a loaded Class, a reference to the implementing bean, and its WSDL port as a
 * QNameWrapper.
 */
package com.obnefen.eas.api.metamodel;

/**
 * The port component element of the deployment model.
 */
public interface PortComponent extends XMLNamespaceAwareNamespace {

	public void addJAXRPCHandler(JAXRPCHandler jaxrpcHandler);

	public JAXRPCHandler[] getJAXRPCHandlers();

	public Class getServiceEndpointInterface();

	public J2EEComponentReference getServiceImplBeanRef();

	public QNameWrapper getWSDLPort();

	public void setDisplayName(String displayName);

	public void setLargeIcon(String largeIcon);

	public void setServiceEndpointInterface(Class serviceEndpointInterface);

	public void setServiceImplBeanRef(J2EEComponentReference j2eeComponentReference);

	public void setSmallIcon(String smallIcon);

	public void setWSDLPort(QNameWrapper wsdlPort);
}
