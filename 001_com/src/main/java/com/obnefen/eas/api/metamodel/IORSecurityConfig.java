/*
 * Holds the CORBA IOR security settings of a bean: transport integrity, confidentiality and trust
 * in client and target, the authentication method, realm and whether it is required, caller
 * propagation, and the plain and SSL IIOP ports.
 */
package com.obnefen.eas.api.metamodel;

/**
 * The ior security config element of the deployment model.
 */
public interface IORSecurityConfig extends ModelElement {

	public String getASAuthMethod();

	public String getASRealm();

	public boolean getASRequired();

	public String getSASCallerPropagation();

	public String getTransportConfidentiality();

	public String getTransportIntegrity();

	public String getTransportTrustInClient();

	public String getTransportTrustInTarget();

	public void setASAuthMethod(String value);

	public void setASRealm(String value);

	public void setASRequired(boolean value);

	/**
	 * The two ports can only be set; the interface declares no getter for either.
	 */
	public void setIIOPPort(int port);

	public void setSASCallerPropagation(String value);

	public void setSSLIIOPPort(int port);

	public void setTransportConfidentiality(String value);

	public void setTransportIntegrity(String value);

	public void setTransportTrustInClient(String value);

	public void setTransportTrustInTarget(String value);
}
