/*
 * Adapts the container's web application object to the portlet context contract, so portlet code
 * reads attributes, init parameters, resources, MIME types and logs through the same web
 * application that backs the servlets. Nearly every method forwards its argument unchanged to the
 * wrapped object and returns its answer, so attribute changes made here are seen by anything else
 * holding that web application. Dispatcher lookups differ: the servlet dispatcher found by name or
 * path is passed to m, and that new object is returned.
 */
package com.obnefen.eas.web.c;

import com.obnefen.eas.web.container.EasWebApplication;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Set;

import javax.portlet.PortletContext;
import javax.portlet.PortletRequestDispatcher;
import javax.servlet.RequestDispatcher;

public class PortletContextWrapper implements PortletContext {

	/**
	 * Single backing object for every call, set once in the constructor.
	 */
	private final EasWebApplication webApp;

	/**
	 * Wrap a servlet context to make it conform to the
	 * {@link PortletContext} API.
	 */
	public PortletContextWrapper(EasWebApplication webApp) {
		this.webApp = webApp;
	}

	public Object getAttribute(String name) {
		return webApp.getAttribute(name);
	}

	public Enumeration getAttributeNames() {
		return webApp.getAttributeNames();
	}

	public String getInitParameter(String name) {
		return webApp.getInitParameter(name);
	}

	public Enumeration getInitParameterNames() {
		return webApp.getInitParameterNames();
	}

	/**
	 * Together with getMinorVersion this reports version 2.0 whatever the servlet container
	 * version is.
	 */
	public int getMajorVersion() {
		return 2;
	}

	public String getMimeType(String file) {
		return webApp.getMimeType(file);
	}

	public int getMinorVersion() {
		return 0;
	}

	public PortletRequestDispatcher getNamedDispatcher(String name) {
		RequestDispatcher rd = webApp.getNamedDispatcher(name);
		return new m(rd);
	}

	public String getPortletContextName() {
		return webApp.getDisplayName();
	}

	public String getRealPath(String path) {
		return webApp.getRealPath(path);
	}

	public PortletRequestDispatcher getRequestDispatcher(String path) {
		RequestDispatcher rd = webApp.getRequestDispatcher(path);
		return new m(rd);
	}

	public URL getResource(String path) throws MalformedURLException {
		return webApp.getResource(path);
	}

	public InputStream getResourceAsStream(String path) {
		return webApp.getResourceAsStream(path);
	}

	public Set getResourcePaths(String path) {
		return webApp.getResourcePaths(path);
	}

	public String getServerInfo() {
		return webApp.getServerInfo();
	}

	public void log(String msg) {
		webApp.log(msg);
	}

	public void log(String msg, Throwable t) {
		webApp.log(msg, t);
	}

	public void removeAttribute(String name) {
		webApp.removeAttribute(name);
	}

	public void setAttribute(String name, Object value) {
		webApp.setAttribute(name, value);
	}

	/**
	 * Returns null instead of an enumeration, so callers must check before iterating.
	 */
	public Enumeration getContainerRuntimeOptions() {
		return null;
	}
}
