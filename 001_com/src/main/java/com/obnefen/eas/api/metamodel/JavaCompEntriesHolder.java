package com.obnefen.eas.api.metamodel;

public interface JavaCompEntriesHolder extends ModelElement {

	public EjbReference[] getEjbReferences();

	public EnvironmentEntry[] getEnvironmentEntries();

	public ResourceReference[] getResourceReferences();

	public WebServiceReference[] getWebServiceReferences();
}
