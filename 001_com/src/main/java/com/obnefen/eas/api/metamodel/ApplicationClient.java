package com.obnefen.eas.api.metamodel;

public interface ApplicationClient extends J2EEModule {

	public void addWebServiceReference(WebServiceReference webServiceReference);

	public String getWebServiceReferences();

	public void setLoginCallbackHandlerClass(Class aClass);

	public void setMainClass(Class aClass);
}
