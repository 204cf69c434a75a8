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

	public void setASAuthMethod(String aSAuthMethod);

	public void setASRealm(String aSRealm);

	public void setASRequired(boolean aSRequired);

	public void setIIOPPort(int iIOPPort);

	public void setSASCallerPropagation(String sASCallerPropagation);

	public void setSSLIIOPPort(int sSLIIOPPort);

	public void setTransportConfidentiality(String transportConfidentiality);

	public void setTransportIntegrity(String transportIntegrity);

	public void setTransportTrustInClient(String transportTrustInClient);

	public void setTransportTrustInTarget(String transportTrustInTarget);
}
