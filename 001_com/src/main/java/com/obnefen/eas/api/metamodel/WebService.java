package com.obnefen.eas.api.metamodel;

/**
 * The web service element of the deployment model.
 */
public interface WebService extends WebServiceInfo {

	public PortComponent[] getPortComponents();

	public String getWsdlPublishLocation();

	public void setWsdlPublishLocation(String wsdlPublishLocation);
}
