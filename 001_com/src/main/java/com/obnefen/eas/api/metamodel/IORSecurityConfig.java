package com.obnefen.eas.api.metamodel;

public interface IORSecurityConfig extends ModelElement {

	public String getASAuthMethod();

	public String getASRealm();

	public boolean getASRequired();

	public String getSASCallerPropagation();

	public String getTransportConfidentiality();

	public String getTransportIntegrity();

	public String getTransportTrustInClient();

	public String getTransportTrustInTarget();

	public void setASAuthMethod(String name);

	public void setASRealm(String name);

	public void setASRequired(boolean flag);

	public void setIIOPPort(int value);

	public void setSASCallerPropagation(String name);

	public void setSSLIIOPPort(int value);

	public void setTransportConfidentiality(String name);

	public void setTransportIntegrity(String name);

	public void setTransportTrustInClient(String name);

	public void setTransportTrustInTarget(String name);
}
