package com.obnefen.eas.api.service;

public interface SecurityService {
	public java.security.Principal authenticate(java.lang.String name, java.lang.String name2);
	public java.security.Principal[] getGroups(java.security.Principal principal);
	public java.lang.String getHash(java.lang.String name);
	public java.lang.String getName();
	public java.security.Principal getUserPrincipal(java.lang.String name);
	public boolean isMember(java.lang.String name, java.security.Principal principal);
}
