package com.obnefen.eas.api.metamodel;

/**
 * The port component reference element of the deployment model.
 */
public interface PortComponentReference extends ModelElement {

	public String getServiceEndpointInterface();

	public void setPortComponentLink(String value);

	public void setServiceEndpointInterface(String value);
}
