package com.obnefen.eas.api.metamodel;

/**
 * The port component reference element of the deployment model.
 */
public interface PortComponentReference extends ModelElement {

	public String getServiceEndpointInterface();

	public void setPortComponentLink(String portComponentLink);

	public void setServiceEndpointInterface(String serviceEndpointInterface);
}
