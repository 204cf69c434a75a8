package com.obnefen.eas.api.metamodel;

public interface ServletReference extends com.obnefen.eas.api.metamodel.J2EEComponentReference {
	public java.lang.String getServletName();
	public void setServletName(java.lang.String name);
}
