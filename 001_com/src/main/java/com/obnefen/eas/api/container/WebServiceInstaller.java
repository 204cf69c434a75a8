package com.obnefen.eas.api.container;

public interface WebServiceInstaller {
	public void installWebService(com.obnefen.eas.api.metamodel.WebService webService, java.lang.String name);
}
