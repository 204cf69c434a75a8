package com.obnefen.eas.api.metamodel;

public interface JavaCompEntriesHolder extends com.obnefen.eas.api.metamodel.ModelElement {
	public com.obnefen.eas.api.metamodel.EjbReference[] getEjbReferences();
	public com.obnefen.eas.api.metamodel.EnvironmentEntry[] getEnvironmentEntries();
	public com.obnefen.eas.api.metamodel.ResourceReference[] getResourceReferences();
	public com.obnefen.eas.api.metamodel.WebServiceReference[] getWebServiceReferences();
}
