package com.obnefen.jaxrpc.server;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Does the work of the JAX-RPC servlet for one port component: takes SOAP requests and answers
 * them.
 */
public interface c
{
    /**
     * @param servletContext  the context of the web application, a WebConApplication
     * @param serviceLinkName the name of the webservice-description
     * @param portName        the name of the port component
     * @param sessionBeanName the session bean behind the port, or null for a servlet endpoint
     */
    public void init(ServletContext servletContext, String serviceLinkName, String portName, String sessionBeanName);

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException;

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException;

    public void doPut(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException;
}
