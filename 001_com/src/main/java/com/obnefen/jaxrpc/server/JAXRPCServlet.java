package com.obnefen.jaxrpc.server;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The servlet the web container puts in place of a web service endpoint. Its init parameters
 * "webservice-description-name", "port-component-name" and, for an EJB endpoint,
 * "session-bean-name" name the port it serves; the requests are handled by a
 * DefaultJAXRPCServletDelegate.
 */
public class JAXRPCServlet extends HttpServlet
{
    protected c delegate;

    public void init() throws ServletException
    {
        delegate = new DefaultJAXRPCServletDelegate();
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
