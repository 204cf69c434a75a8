package com.obnefen.eas.api.metamodel;

public interface EnterpriseArchive extends com.obnefen.eas.api.metamodel.J2EEModule {
	public com.obnefen.eas.api.metamodel.ApplicationClient[] getApplicationClients();
	public com.obnefen.eas.api.metamodel.EnterpriseArchive getEjbJars();
	public com.obnefen.eas.api.metamodel.J2EEModule[] getModules();
	public java.lang.String getWebApplications();
}
