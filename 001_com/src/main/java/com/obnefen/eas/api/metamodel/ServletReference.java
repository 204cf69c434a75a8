package com.obnefen.eas.api.metamodel;

public interface ServletReference extends J2EEComponentReference {

	public String getServletName();

	public void setServletName(String name);
}
