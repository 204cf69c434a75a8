package com.obnefen.eas.api.metamodel;

public interface IORSecurityConfig extends com.obnefen.eas.api.metamodel.ModelElement {
	public java.lang.String getASAuthMethod();
	public java.lang.String getASRealm();
	public boolean getASRequired();
	public java.lang.String getSASCallerPropagation();
	public java.lang.String getTransportConfidentiality();
	public java.lang.String getTransportIntegrity();
	public java.lang.String getTransportTrustInClient();
	public java.lang.String getTransportTrustInTarget();
	public void setASAuthMethod(java.lang.String name);
	public void setASRealm(java.lang.String name);
	public void setASRequired(boolean flag);
	public void setIIOPPort(int value);
	public void setSASCallerPropagation(java.lang.String name);
	public void setSSLIIOPPort(int value);
	public void setTransportConfidentiality(java.lang.String name);
	public void setTransportIntegrity(java.lang.String name);
	public void setTransportTrustInClient(java.lang.String name);
	public void setTransportTrustInTarget(java.lang.String name);
}
