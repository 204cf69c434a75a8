package com.obnefen.jaxrpc.server;

import com.obnefen.jaxrpc.a.RequestOperation;
import com.obnefen.jaxrpc.a.ResponseOperation;
import com.obnefen.jaxrpc.f.d.o;

import javax.xml.namespace.QName;

/**
 * The invocation of the operations of an endpoint is described by this
 * interface.
 */
public interface EndpointDelegate
{

  /**
	 * @param operationName
	 * @param arguments
   * @param outParameters
	 */
	public Object invoke(QName operationName, Object[] arguments, o[] outParameters);
  
  /**
   * An exception thrown by the invoked operation is returned as the
   * operation exception of the response message info.
   * 
   * @param messageInfo
   */
  public ResponseOperation invoke(RequestOperation messageInfo);
	
}
