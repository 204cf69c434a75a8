package com.obnefen.eas.api.comm;

import javax.xml.rpc.handler.MessageContext;

public interface i {

	public void finishedMarshallingReturnValue();

	public Object invoke(Object[] values);

	public void setMessageContext(MessageContext messageContext);
}
