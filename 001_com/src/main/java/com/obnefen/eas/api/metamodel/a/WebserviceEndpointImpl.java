package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.WebserviceEndpoint;

/**
 * Default implementation of WebserviceEndpoint.
 */
public class WebserviceEndpointImpl extends a implements WebserviceEndpoint {
	protected String authMethod;
	protected String contextRoot;
	protected String endpointAddressURI;
	protected String mapping;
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
		return contextRoot;
	}

	public String getEndpointAddressURI() {
		return endpointAddressURI;
	}

	public String getMapping() {
		return mapping;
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

	public void setAuthMethod(String value) {
		this.authMethod = value;
	}

	public void setEndpointAddressURI(String value) {
		this.endpointAddressURI = value;
	}

	public void setPortComponentName(String value) {
		this.portComponentName = value;
	}

	public void setRealm(String value) {
		this.realm = value;
	}

	public void setTransportGuarantee(String value) {
		this.transportGuarantee = value;
	}
}
