package com.obnefen.eas.api.metamodel;

/**
 * The enterprise archive element of the deployment model.
 */
public interface EnterpriseArchive extends J2EEModule {

	public ApplicationClient[] getApplicationClients();

	public EjbJar[] getEjbJars();

	public J2EEModule[] getModules();

	public WebApplication[] getWebApplications();
}
