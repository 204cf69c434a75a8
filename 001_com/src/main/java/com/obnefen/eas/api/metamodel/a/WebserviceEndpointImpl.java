package com.obnefen.eas.api.metamodel.a;

public class WebserviceEndpointImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.WebserviceEndpoint {
	protected java.lang.String authMethod;
	protected java.lang.Object contextRoot;
	protected java.lang.String endpointAddressURI;
	protected java.lang.Object mapping;
	protected java.lang.String portComponentName;
	protected java.lang.String realm;
	protected java.lang.String transportGuarantee;

	public void accept(com.obnefen.eas.api.metamodel.MetaModelVisitor visitor) {
		visitor.visit(this);
	}
	public java.lang.String getAuthMethod() {
		return authMethod;
	}
	public java.lang.Object getContextRoot() {
		return contextRoot;
	}
	public java.lang.String getEndpointAddressURI() {
		return endpointAddressURI;
	}
	public java.lang.Object getMapping() {
		return mapping;
	}
	public java.lang.String getPortComponentName() {
		return portComponentName;
	}
	public java.lang.String getRealm() {
		return realm;
	}
	public java.lang.String getTransportGuarantee() {
		return transportGuarantee;
	}
	public void setAuthMethod(java.lang.String value) {
		this.authMethod = value;
	}
	public void setEndpointAddressURI(java.lang.String value) {
		this.endpointAddressURI = value;
	}
	public void setPortComponentName(java.lang.String value) {
		this.portComponentName = value;
	}
	public void setRealm(java.lang.String value) {
		this.realm = value;
	}
	public void setTransportGuarantee(java.lang.String value) {
		this.transportGuarantee = value;
	}
}
