package com.obnefen.eas.api.comm;

public interface i {
	public void finishedMarshallingReturnValue();
	public java.lang.Object invoke(java.lang.Object[] values);
	public void setMessageContext(javax.xml.rpc.handler.MessageContext messageContext);
}
