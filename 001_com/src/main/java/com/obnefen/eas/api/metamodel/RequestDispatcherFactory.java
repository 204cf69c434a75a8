package com.obnefen.eas.api.metamodel;

import javax.servlet.RequestDispatcher;

public interface RequestDispatcherFactory extends ModelElement {

	public RequestDispatcher createRequestDispatcher(WebApplication webApplication, WebComponent webComponent, ServletMappingResult servletMappingResult, boolean flag);
}
