package com.obnefen.eas.api.metamodel;

public interface EjbJar extends J2EEModule {

	public WebService findWebService(String name);

	public EjbCmpEntityComponent getComponentForAbstractSchemaName(String name);

	public EjbComponent[] getEjbComponents();

	public EjbSessionComponent[] getEjbSessionComponents();

	public WebService[] getWebServices();

	public void setEjbClientJar(String name);

	public void setIsWebserviceEjbJar(boolean flag);
}
