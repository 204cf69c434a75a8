package com.obnefen.eas.api.metamodel;

public interface SecurityRealm extends com.obnefen.eas.api.metamodel.ModelElement {
	public java.security.Principal getPrincipal(java.lang.String name);
}
