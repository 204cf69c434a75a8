package com.obnefen.eas.api.metamodel;

/**
 * The servlet reference element of the deployment model.
 */
public interface ServletReference extends J2EEComponentReference {

	public String getServletName();

	public void setServletName(String servletName);
}
