package com.obnefen.eas.api.metamodel;

import javax.servlet.RequestDispatcher;

/**
 * The request dispatcher factory element of the deployment model.
 */
public interface RequestDispatcherFactory {

	public RequestDispatcher createRequestDispatcher(WebApplication app, WebComponent servlet, ServletMappingResult servletMappingResult, boolean preinvoked);
}
