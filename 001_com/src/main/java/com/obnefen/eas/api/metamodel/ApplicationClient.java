/*
 * Model of an application client module: its main class, the callback handler class used at login,
 * and the web service references it declares.
 */
package com.obnefen.eas.api.metamodel;

/**
 * The application client element of the deployment model.
 */
public interface ApplicationClient extends J2EEModule {

	public void addWebServiceReference(WebServiceReference value);

	public WebServiceReference[] getWebServiceReferences();

	public void setLoginCallbackHandlerClass(Class value);

	public void setMainClass(Class value);

	public Class getLoginCallbackHandlerClass();

	public Class getMainClass();
}
