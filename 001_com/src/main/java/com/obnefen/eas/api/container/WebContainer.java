package com.obnefen.eas.api.container;

public interface WebContainer {
	public void addEjbJar(com.obnefen.eas.api.metamodel.EjbJar ejbJar);
	public void addWebApplication(com.obnefen.eas.api.metamodel.WebApplication webApplication);
	public void destroy();
	public com.obnefen.eas.api.service.b getAuthorizationService();
	public java.beans.beancontext.BeanContextServices getBeanContext();
	public com.obnefen.eas.api.metamodel.MetaModelFactoryCreateOperations getMetaModelFactoryCreateOperations(com.obnefen.eas.api.metamodel.MetaModelFactory metaModelFactory);
	public void init();
	public void setContainerName(java.lang.String name);
}
