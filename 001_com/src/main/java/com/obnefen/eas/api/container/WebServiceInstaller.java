package com.obnefen.eas.api.container;

import com.obnefen.eas.api.metamodel.WebService;

public interface WebServiceInstaller {

	public void installWebService(WebService webService, String context);
}
