package com.obnefen.eas.api.metamodel;

public interface WebserviceEndpoint extends ModelElement {

	public String getAuthMethod();

	public String getContextRoot();

	public String getEndpointAddressURI();

	public String getMapping();

	public String getPortComponentName();

	public String getRealm();

	public String getTransportGuarantee();

	public void setAuthMethod(String name);

	public void setEndpointAddressURI(String name);

	public void setPortComponentName(String name);

	public void setRealm(String name);

	public void setTransportGuarantee(String name);
}
