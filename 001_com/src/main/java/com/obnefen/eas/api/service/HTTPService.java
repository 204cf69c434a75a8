package com.obnefen.eas.api.service;

import com.obnefen.eas.api.f.a;

/**
 * Routes the HTTP requests arriving at the server's endpoints to the handlers
 * registered for their context roots.
 */
public interface HTTPService {

	public void addHTTPHandler(String contextRoot, String endpointName, a handler) throws HandlerRegistrationException;

	public void removeHTTPHandler(String contextRoot, String endpointName) throws HandlerRegistrationException;

	public com.obnefen.eas.api.k.a[] getEndpoints(String endpointName);

	public a getHTTPHandler(String contextRoot, String endpointName);
}
