/*
 * Declares a client-side reference to a web service, extending the shared web service info.
 * JAX-RPC handlers and port infos are added one at a time. The service interface and its
 * implementation are named as strings, alongside a WSDL override, a service QName and a reference
 * value.
 */
package com.obnefen.eas.api.metamodel;

/**
 * The web service reference element of the deployment model.
 */
public interface WebServiceReference extends WebServiceInfo {

	public void addJAXRPCHandler(JAXRPCHandler h);

	public void addPortInfo(PortInfo portInfo);

	public JAXRPCHandler[] getJAXRPCHandlers();

	public PortInfo[] getPortInfo();

	public String getServiceInterface();

	public String getServiceInterfaceImpl();

	public QNameWrapper getServiceQName();

	public Object getServiceReferenceValue();

	public String getWsdlOverride();

	public void setServiceInterface(String serviceInterface);

	public void setServiceInterfaceImpl(String serviceInterfaceImpl);

	public void setWsdlOverride(String wsdlOverride);
}
