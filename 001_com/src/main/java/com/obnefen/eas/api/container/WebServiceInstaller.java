package com.obnefen.eas.api.container;

import com.obnefen.eas.api.metamodel.WebService;

/**
 * Installs the web services of a web application.
 */
public interface WebServiceInstaller {

	public void installWebService(WebService webService, String context);
}
