package com.obnefen.jaxrpc.server;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Does the work of the servlet that hands out the WSDL of a port component and the documents it
 * imports.
 */
public interface j
{
    public void init(ServletContext servletContext, String webserviceDescriptionName,
        String portComponentName, String sessionBeanName);

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException;

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException;

    public void doPut(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException;
}
