package com.obnefen.eas.api.metamodel;

import java.security.Principal;

/**
 * The security realm element of the deployment model.
 */
public interface SecurityRealm extends ModelElement {

	public Principal getPrincipal(String value);
}
