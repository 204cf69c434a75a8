package com.obnefen.eas.api.service;

public interface b {
	public void appDeployed(com.obnefen.eas.api.metamodel.J2EEModule j2EEModule);
	public void appUndeployed(java.lang.String name);
	public boolean checkWebResourcePermission(javax.servlet.http.HttpServletRequest httpServletRequest, com.obnefen.eas.api.metamodel.AuthConstraint authConstraint, javax.security.auth.Subject subject, boolean flag);
	public boolean checkWebTransportGuarantee(java.lang.String name, javax.servlet.http.HttpServletRequest httpServletRequest);
}
