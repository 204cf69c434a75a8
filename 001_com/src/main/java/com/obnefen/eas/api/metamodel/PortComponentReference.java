package com.obnefen.eas.api.metamodel;

public interface PortComponentReference extends com.obnefen.eas.api.metamodel.ModelElement {
	public java.lang.String getServiceEndpointInterface();
	public void setPortComponentLink(java.lang.String name);
	public void setServiceEndpointInterface(java.lang.String name);
}
