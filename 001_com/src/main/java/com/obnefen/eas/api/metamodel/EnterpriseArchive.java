package com.obnefen.eas.api.metamodel;

public interface EnterpriseArchive extends J2EEModule {

	public ApplicationClient[] getApplicationClients();

	public EnterpriseArchive getEjbJars();

	public J2EEModule[] getModules();

	public String getWebApplications();
}
