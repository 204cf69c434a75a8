package com.obnefen.eas.api.metamodel;

public interface WebserviceEndpoint extends com.obnefen.eas.api.metamodel.ModelElement {
	public java.lang.String getAuthMethod();
	public java.lang.Object getContextRoot();
	public java.lang.String getEndpointAddressURI();
	public java.lang.Object getMapping();
	public java.lang.String getPortComponentName();
	public java.lang.String getRealm();
	public java.lang.String getTransportGuarantee();
	public void setAuthMethod(java.lang.String name);
	public void setEndpointAddressURI(java.lang.String name);
	public void setPortComponentName(java.lang.String name);
	public void setRealm(java.lang.String name);
	public void setTransportGuarantee(java.lang.String name);
}
