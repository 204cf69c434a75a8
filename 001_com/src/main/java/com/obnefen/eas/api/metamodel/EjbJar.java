package com.obnefen.eas.api.metamodel;

public interface EjbJar extends com.obnefen.eas.api.metamodel.J2EEModule {
	public com.obnefen.eas.api.metamodel.WebService findWebService(java.lang.String name);
	public com.obnefen.eas.api.metamodel.EjbCmpEntityComponent getComponentForAbstractSchemaName(java.lang.String name);
	public com.obnefen.eas.api.metamodel.EjbComponent[] getEjbComponents();
	public com.obnefen.eas.api.metamodel.EjbSessionComponent[] getEjbSessionComponents();
	public com.obnefen.eas.api.metamodel.WebService[] getWebServices();
	public void setEjbClientJar(java.lang.String name);
	public void setIsWebserviceEjbJar(boolean flag);
}
