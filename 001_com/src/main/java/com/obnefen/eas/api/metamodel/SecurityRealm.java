package com.obnefen.eas.api.metamodel;

import java.security.Principal;

public interface SecurityRealm extends ModelElement {

	public Principal getPrincipal(String name);
}
