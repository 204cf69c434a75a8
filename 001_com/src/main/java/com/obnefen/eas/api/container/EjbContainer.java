package com.obnefen.eas.api.container;

public interface EjbContainer {
	public void addEjbJar(com.obnefen.eas.api.metamodel.EjbJar ejbJar);
	public void destroy();
	public java.lang.Object getMetaModelFactoryCreateOperations(com.obnefen.eas.systemcontainer.ContainerMetaModelFactory containerMetaModelFactory);
	public void init();
	public void setContainerName(java.lang.String name);
}
