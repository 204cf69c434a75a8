/*
 * Declares a security realm's contract: authentication returns a principal or throws
 * LoginException, and membership can be asked about one principal or a whole subject.
 */
package com.obnefen.eas.api.service;

import java.security.Principal;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

/**
 * A security realm: authenticates users and knows their groups.
 */
public interface SecurityService {

	public Principal authenticate(String name, String password) throws LoginException;

	public Principal[] getGroups(Principal principal);

	public String getHash(String name);

	public String getName();

	public Principal getUserPrincipal(String name);

	public boolean isMember(String name, Principal principal);

	/**
	 * Overload of isMember that takes a whole JAAS Subject rather than a single principal.
	 */
	public boolean isMember(String name, Subject subject);
}
