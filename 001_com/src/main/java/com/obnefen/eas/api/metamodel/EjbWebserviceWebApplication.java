/*
 * Declares a web application that serves EJB web services: it registers an EjbJar under each web
 * service name, finds beans by name, and gives each bean's naming context and root directory, plus
 * a class loader and an invocation factory.
 */
package com.obnefen.eas.api.metamodel;

import com.obnefen.eas.api.comm.bFactory;
import com.obnefen.util.dir.DirHandle;

import javax.naming.Context;

/**
 * The ejb webservice web application element of the deployment model.
 */
public interface EjbWebserviceWebApplication extends WebConApplication {

	public void addWebServiceEjbJar(String webServiceName, EjbJar ejbJar);

	public EjbMOPStatelessSessionComponent findEJB(String ejbName);

	public ClassLoader getEJBContainerClassLoader();

	public bFactory getInvocationFactory();

	public Context getJavaCompContext(String ejbName);

	public DirHandle getRootDir(String ejbName);

	public void setInvocationFactory(bFactory fac);
}
