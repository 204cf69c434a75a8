package com.obnefen.jaxrpc.server;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The servlet that hands out the WSDL of a web service endpoint, mapped below the endpoint's
 * path. It takes the same init parameters as JAXRPCServlet; the requests are handled by a
 * DefaultWSDLProviderServletDelegate.
 */
public class WSDLProviderServlet extends HttpServlet
{
    protected j delegate;

    public void init() throws ServletException
    {
        delegate = new DefaultWSDLProviderServletDelegate();
        delegate.init(getServletContext(),
            getInitParameter("webservice-description-name"),
            getInitParameter("port-component-name"),
            getInitParameter("session-bean-name"));
    }

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        delegate.doGet(request, response);
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        delegate.doPost(request, response);
    }

    protected void doPut(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        delegate.doPut(request, response);
    }
}
