package com.obnefen.eas.api.metamodel;

public interface PortComponentReference extends ModelElement {

	public String getServiceEndpointInterface();

	public void setPortComponentLink(String name);

	public void setServiceEndpointInterface(String name);
}
