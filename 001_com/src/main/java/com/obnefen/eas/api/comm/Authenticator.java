package com.obnefen.eas.api.comm;

import com.obnefen.eas.api.metamodel.WebConApplication;
import com.obnefen.eas.api.service.SecurityService;

import javax.security.auth.Subject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Authenticates the caller of a web request by one of the servlet login
 * methods (BASIC, DIGEST, FORM, CLIENT-CERT, ...).
 */
public interface Authenticator {

	/**
	 * Checks the credentials sent with the request. When
	 * <CODE>authConstraintDefined</CODE> is false the resource is not protected and
	 * missing credentials are no failure.
	 */
	public Status authenticate(HttpServletRequest req, HttpServletResponse res,
			WebConApplication webapp, boolean authConstraintDefined);

	/**
	 * The authentication scheme, as answered by <CODE>getAuthType()</CODE> of the request.
	 */
	public String getAuthType();

	public void setSecurityRealm(SecurityService securityRealm);

	public SecurityService getSecurityRealm();

	/**
	 * Outcome of an authentication. <CODE>status</CODE> is 0 for "answer 401",
	 * 1 for "authenticated", 2 for "go on without a subject", 3 for "serve
	 * <CODE>replaceURI</CODE> instead" and 4 for "redirect to <CODE>redirectURI</CODE>".
	 */
	public static class Status {
		public int status;
		public Subject loginSubject;
		public String redirectURI;
		public String replaceURI;
	}
}
