package com.obnefen.eas.api.container;

/**
 * The container of the enterprise beans of a system container.
 */
public interface EjbContainer extends J2EEComponentContainer {

	public String getContainerName();

	public SystemContainer getSystemContainer();

	/**
	 * The class loader of the deployed beans.
	 */
	public ClassLoader getClassLoader();
}
