package com.obnefen.eas.api.metamodel;

/**
 * The java comp entries holder element of the deployment model.
 */
public interface JavaCompEntriesHolder extends ModelElement {

	public EjbReference[] getEjbReferences();

	public EnvironmentEntry[] getEnvironmentEntries();

	public ResourceReference[] getResourceReferences();

	public WebServiceReference[] getWebServiceReferences();
}
