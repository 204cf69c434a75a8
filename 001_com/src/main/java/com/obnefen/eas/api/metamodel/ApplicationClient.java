package com.obnefen.eas.api.metamodel;

public interface ApplicationClient extends com.obnefen.eas.api.metamodel.J2EEModule {
	public void addWebServiceReference(com.obnefen.eas.api.metamodel.WebServiceReference webServiceReference);
	public java.lang.String getWebServiceReferences();
	public void setLoginCallbackHandlerClass(java.lang.Class aClass);
	public void setMainClass(java.lang.Class aClass);
}
