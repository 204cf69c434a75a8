/*
 * Gives a service endpoint the caller identity and session of one HTTP request, plus the JAX-RPC
 * message context and the servlet context, through the standard ServletEndpointContext interface.
 * Principal, role and session are read from the stored request on every call, so an instance only
 * makes sense for that request.
 */
package com.obnefen.jaxrpc.server;

import java.security.Principal;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.server.ServletEndpointContext;

public class ServletEndpointContextImpl implements ServletEndpointContext
{
  /*
   * In JAX-RPC the javax.xml.rpc.server. ServletEndpointContext gets you more information about the
   * MessageContext and the ServletContext or Servlet specific information.
   */
  protected HttpServletRequest httpServletRequest;

  protected MessageContext messageContext;

  protected ServletContext servletContext;

  public ServletEndpointContextImpl(HttpServletRequest httpServletRequest,
      MessageContext messageContext, ServletContext servletContext)
  {
    this.httpServletRequest = httpServletRequest;
    this.messageContext = messageContext;
    this.servletContext = servletContext;
  }

  public MessageContext getMessageContext()
  {
    return messageContext;
  }

  public Principal getUserPrincipal()
  {
    return httpServletRequest.getUserPrincipal();
  }

  public HttpSession getHttpSession()
  {
    // getSession with no argument creates a session when the request has none, so calling this can
    // add one.
    return httpServletRequest.getSession();
  }

  public ServletContext getServletContext()
  {
    return servletContext;
  }

  public boolean isUserInRole(String role)
  {
    return httpServletRequest.isUserInRole(role);
  }

}
