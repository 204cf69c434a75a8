package com.obnefen.eas.api.metamodel;

public interface RequestDispatcherFactory extends com.obnefen.eas.api.metamodel.ModelElement {
	public javax.servlet.RequestDispatcher createRequestDispatcher(com.obnefen.eas.api.metamodel.WebApplication webApplication, com.obnefen.eas.api.metamodel.WebComponent webComponent, com.obnefen.eas.api.metamodel.ServletMappingResult servletMappingResult, boolean flag);
}
