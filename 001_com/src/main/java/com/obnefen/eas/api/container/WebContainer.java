package com.obnefen.eas.api.container;

import com.obnefen.eas.api.metamodel.WebApplication;
import com.obnefen.eas.api.service.b;
import com.obnefen.kernlet.KernletInitException;

/**
 * The container of the web applications of a system container.
 */
public interface WebContainer extends J2EEComponentContainer {

	public void addWebApplication(WebApplication webApplication) throws KernletInitException;

	public b getAuthorizationService();
}
