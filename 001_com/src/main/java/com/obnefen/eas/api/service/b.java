/*
 * Declares the web authorization service. It is told when modules are deployed and undeployed, and
 * it answers per-request questions about resource permission, transport guarantee and role
 * membership.
 */
package com.obnefen.eas.api.service;

import com.obnefen.eas.api.metamodel.AuthConstraint;
import com.obnefen.eas.api.metamodel.J2EEModule;
import com.obnefen.eas.api.metamodel.WebComponent;

import javax.security.auth.Subject;
import javax.servlet.http.HttpServletRequest;

/**
 * Decides whether callers may reach web resources and whether they are in a role.
 */
public interface b {

	public void appDeployed(J2EEModule module);

	/**
	 * Undeployment names the application by a string, while deployment passes the whole module.
	 */
	public void appUndeployed(String appName);

	public boolean checkWebResourcePermission(HttpServletRequest request, AuthConstraint authConstraint, Subject subject, boolean isOAuthRequest);

	public boolean checkWebTransportGuarantee(String transportGuarantee, HttpServletRequest request);

	public boolean isUserInRole(WebComponent c, String role);
}
