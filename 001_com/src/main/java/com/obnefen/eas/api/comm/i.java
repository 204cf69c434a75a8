package com.obnefen.eas.api.comm;

import javax.xml.rpc.handler.MessageContext;

/**
 * An invocation of a web service endpoint, given the SOAP message context.
 */
public interface i {

	public void finishedMarshallingReturnValue();

	public Object invoke(Object[] values);

	public void setMessageContext(MessageContext messageContext);
}
