package com.obnefen.eas.api.metamodel;

/**
 * The webservice endpoint element of the deployment model.
 */
public interface WebserviceEndpoint extends ModelElement {

	public String getAuthMethod();

	public String getContextRoot();

	public String getEndpointAddressURI();

	public String getMapping();

	public String getPortComponentName();

	public String getRealm();

	public String getTransportGuarantee();

	public void setAuthMethod(String authMethod);

	public void setEndpointAddressURI(String endpointAddressURI);

	public void setPortComponentName(String portComponentName);

	public void setRealm(String realm);

	public void setTransportGuarantee(String transportGuarantee);
}
