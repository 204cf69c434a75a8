package com.obnefen.eas.api.metamodel;

public interface WebService extends WebServiceInfo {

	public PortComponent[] getPortComponents();

	public String getWsdlPublishLocation();

	public void setWsdlPublishLocation(String name);
}
