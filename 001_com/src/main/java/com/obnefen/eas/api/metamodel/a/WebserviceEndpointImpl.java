/*
 * Holds an endpoint's settings as plain strings and derives two values from the endpoint address
 * URI. The context root is the first path segment and the mapping is everything after it, and both
 * calculations drop one leading slash first. accept visits only this element.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.WebserviceEndpoint;

/**
 * Default implementation of WebserviceEndpoint.
 */
public class WebserviceEndpointImpl extends a implements WebserviceEndpoint {
	protected String authMethod;
	protected String endpointAddressURI;
	protected String portComponentName;
	protected String realm;
	protected String transportGuarantee;

	public void accept(MetaModelVisitor visitor) {
		visitor.visit(this);
	}

	public String getAuthMethod() {
		return authMethod;
	}

	public String getContextRoot() {
		// For "/ctx/svc/a" the uri becomes "ctx/svc/a", the first slash is at index 3, and the
		// result is "ctx". A null URI, or one with no second slash such as "/ctx", yields null.
		String uri = endpointAddressURI == null ? null : (endpointAddressURI.startsWith("/") ? endpointAddressURI.substring(1) : endpointAddressURI);
		int slash = uri == null ? -1 : uri.indexOf('/');
		return slash < 0 ? null : uri.substring(0, slash);
	}

	public String getEndpointAddressURI() {
		return endpointAddressURI;
	}

	/**
	 * For "/ctx/svc/a" this yields "svc/a". For "/svc", which has no second slash, it yields the
	 * whole "svc", for "/ctx/" it yields "", and for a null URI it yields "/".
	 */
	public String getMapping() {
		if (endpointAddressURI == null)
			return "/";
		String uri = endpointAddressURI.startsWith("/") ? endpointAddressURI.substring(1) : endpointAddressURI;
		int slash = uri.indexOf('/');
		return slash < 0 ? uri : uri.substring(slash + 1);
	}

	public String getPortComponentName() {
		return portComponentName;
	}

	public String getRealm() {
		return realm;
	}

	public String getTransportGuarantee() {
		return transportGuarantee;
	}

	public void setAuthMethod(String authMethod) {
		this.authMethod = authMethod;
	}

	public void setEndpointAddressURI(String endpointAddressURI) {
		this.endpointAddressURI = endpointAddressURI;
	}

	public void setPortComponentName(String portComponentName) {
		this.portComponentName = portComponentName;
	}

	public void setRealm(String realm) {
		this.realm = realm;
	}

	public void setTransportGuarantee(String transportGuarantee) {
		this.transportGuarantee = transportGuarantee;
	}
}
