package com.obnefen.eas.api.metamodel;

public interface WebServiceReference extends WebServiceInfo {

	public void addJAXRPCHandler(JAXRPCHandler jAXRPCHandler);

	public void addPortInfo(PortInfo portInfo);

	public JAXRPCHandler[] getJAXRPCHandlers();

	public PortInfo[] getPortInfo();

	public String getServiceInterface();

	public String getServiceInterfaceImpl();

	public QNameWrapper getServiceQName();

	public Object getServiceReferenceValue();

	public String getWsdlOverride();

	public void setServiceInterface(String name);

	public void setServiceInterfaceImpl(String name);

	public void setWsdlOverride(String name);
}
