/*
 * Handles one web service message. It builds a DelegatingEndpoint from the web application, port
 * component, WSDL model and servlet endpoint context stored in the message context, then invokes
 * it with the request stored under "messageInfo". The response replaces the request under that
 * same key, and any operation exception is also put under "operationException".
 */
package com.obnefen.jaxrpc.server;

import com.obnefen.eas.api.metamodel.PortComponent;
import com.obnefen.eas.api.metamodel.WebApplication;
import com.obnefen.jaxrpc.a.RequestOperation;
import com.obnefen.jaxrpc.a.ResponseOperation;
import com.obnefen.jaxrpc.f.d.a_2;

import javax.xml.rpc.server.ServletEndpointContext;

public class WebServiceMessageHandler implements com.obnefen.jaxrpc.b.b
{

  /*
   * The message context carries the web application, the port component, the parsed WSDL model
   * and the servlet endpoint context, which are used to invoke the endpoint.
   */

  public com.obnefen.jaxrpc.b.a handleMessage(com.obnefen.jaxrpc.b.a messageContext)
  {
    try
    {
      WebApplication webApplication = (WebApplication) messageContext.get("webAppMetaModel");
      PortComponent portComponent = (PortComponent) messageContext.get("portComponent");
      a_2 wsdlMetaModel = (a_2) messageContext.get("wsdlMetaModel");
      ServletEndpointContext servletEndpointContext = (ServletEndpointContext) messageContext
          .get("servletEndpointContext");

      EndpointDelegate delegatingEndpoint = new DelegatingEndpoint(portComponent,
          webApplication, wsdlMetaModel, servletEndpointContext);

      ResponseOperation responseMessageInfo = delegatingEndpoint
          .invoke((RequestOperation) messageContext.get("messageInfo"));

      messageContext.put("messageInfo", responseMessageInfo);

      if (responseMessageInfo.getOperationException() != null)
      {
        messageContext.put("operationException", responseMessageInfo.getOperationException());
      }
    }
    catch (Exception e)
    {
      // Any exception, such as a ClassCastException from a mistyped entry, is printed, and the
      // context is returned with whatever entries had been set before the failure.
      e.printStackTrace();
    }

    return messageContext;
  }
}
