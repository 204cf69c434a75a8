/*
 * Declares a web service endpoint as a plain model element. It names its port component and
 * endpoint address URI and carries security settings: auth method, realm and transport guarantee.
 * The context root and mapping are exposed through getters.
 */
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

	public void setAuthMethod(String value);

	public void setEndpointAddressURI(String value);

	public void setPortComponentName(String value);

	public void setRealm(String value);

	public void setTransportGuarantee(String value);
}
