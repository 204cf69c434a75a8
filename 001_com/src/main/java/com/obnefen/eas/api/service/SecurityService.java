package com.obnefen.eas.api.service;

import java.security.Principal;

public interface SecurityService {

	public Principal authenticate(String name, String password);

	public Principal[] getGroups(Principal principal);

	public String getHash(String name);

	public String getName();

	public Principal getUserPrincipal(String name);

	public boolean isMember(String name, Principal principal);
}
