package com.obnefen.eas.api.container;

public interface EjbContainer {
	public void addEjbJar(com.obnefen.eas.api.metamodel.EjbJar ejbJar);
	public void destroy();
	public com.obnefen.eas.api.metamodel.MetaModelFactoryCreateOperations getMetaModelFactoryCreateOperations(com.obnefen.eas.api.metamodel.MetaModelFactory metaModelFactory);
	public void init();
	public void setContainerName(java.lang.String name);
}
