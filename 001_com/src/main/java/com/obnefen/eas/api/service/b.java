package com.obnefen.eas.api.service;

import com.obnefen.eas.api.metamodel.AuthConstraint;
import com.obnefen.eas.api.metamodel.J2EEModule;
import com.obnefen.eas.api.metamodel.WebComponent;

import javax.security.auth.Subject;
import javax.servlet.http.HttpServletRequest;

public interface b {

	public void appDeployed(J2EEModule j2EEModule);

	public void appUndeployed(String name);

	public boolean checkWebResourcePermission(HttpServletRequest httpServletRequest, AuthConstraint authConstraint, Subject subject, boolean flag);

	public boolean checkWebTransportGuarantee(String name, HttpServletRequest httpServletRequest);

	public boolean isUserInRole(WebComponent webComponent, String name);
}
