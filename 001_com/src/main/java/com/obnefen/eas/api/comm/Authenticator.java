package com.obnefen.eas.api.comm;

public interface Authenticator {
	public static final java.lang.Object M = null;
	public static final java.lang.Object R = null;
	public static final java.lang.Object SubjectDNMap = null;
	public java.lang.Object authenticate(com.obnefen.eas.web.container.HttpServletRequestImpl httpServletRequestImpl, javax.servlet.http.HttpServletResponse httpServletResponse, com.obnefen.eas.api.metamodel.WebConApplication webConApplication, boolean flag);
	public java.lang.Object getAuthType();
	public void setSecurityRealm(com.obnefen.eas.api.service.SecurityService securityService);
}
