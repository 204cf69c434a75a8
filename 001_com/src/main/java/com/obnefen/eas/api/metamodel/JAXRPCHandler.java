package com.obnefen.eas.api.metamodel;

public interface JAXRPCHandler extends com.obnefen.eas.api.metamodel.XMLNamespaceAwareNamespace {
	public void addJAXRPCHandlerInitParam(com.obnefen.eas.api.metamodel.JAXRPCHandlerInitParam jAXRPCHandlerInitParam);
	public void addSOAPHeader(com.obnefen.eas.api.metamodel.QNameWrapper qNameWrapper);
	public void addSOAPRole(com.obnefen.eas.api.metamodel.SOAPRole sOAPRole);
	public java.lang.Class getHandlerClass();
	public com.obnefen.eas.api.metamodel.JAXRPCHandlerInitParam[] getJAXRPCHandlerInitParams();
	public java.lang.String getPortName();
	public com.obnefen.eas.api.metamodel.QNameWrapper[] getSOAPHeaders();
	public void setDisplayName(java.lang.String name);
	public void setHandlerClass(java.lang.Class aClass);
	public void setPortName(java.lang.String name);
}
