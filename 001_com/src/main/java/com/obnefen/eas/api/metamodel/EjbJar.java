/*
 * Declares the EJB module of the deployment model: it lists its bean components, session beans and
 * web services, and finds a CMP entity bean by abstract schema name.
 */
package com.obnefen.eas.api.metamodel;

/**
 * The ejb jar element of the deployment model.
 */
public interface EjbJar extends J2EEModule {

	public WebService findWebService(String name);

	public EjbCmpEntityComponent getComponentForAbstractSchemaName(String name);

	public EjbComponent[] getEjbComponents();

	public EjbSessionComponent[] getEjbSessionComponents();

	public WebService[] getWebServices();

	public void setEjbClientJar(String ejbClientJar);

	public void setIsWebserviceEjbJar(boolean value);
}
