/*
 * Serves each request by taking the first segment of the path info as a class name and checking
 * that the class loads through the application's class loader. It then installs that class as a
 * servlet under the current servlet path and forwards the same request there, so the new mapping
 * answers it. setWebApplication must be called before service, since every step uses the
 * application. ComponentServlet holds a component and hands each request to that component's
 * instance.
 */
package com.obnefen.eas.web.servlet;

import com.obnefen.eas.api.metamodel.ServletComponent;
import com.obnefen.eas.api.metamodel.WebConApplication;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;

/**
 * Installs the servlet class named in the path info and forwards the
 * request to it.
 */
public class DynamicServlet extends HttpServlet {
	static private final Category log = Category
			.getInstance(DynamicServlet.class);
	private WebConApplication webApplication;

	/**
	 * Hands each request to servletComp.getInstance(null), so setServletComponent must be called
	 * before the first request.
	 */
	static public class ComponentServlet extends HttpServlet {
		private Class servletClass;
		private File classFile;
		private ServletComponent servletComp;

		void setServletComponent(ServletComponent servletComp) {
			this.servletComp = servletComp;
		}

		void setServletClass(Class servletClass) {
			this.servletClass = servletClass;

			URL url = servletClass.getResource(servletClass.getName().replace('.', '/') + ".class");

			classFile = new File(url.getFile());
		}

		public void service(HttpServletRequest req, HttpServletResponse res)
				throws ServletException, IOException {
			servletComp.getInstance(null).service(req, res);
		}
	}

	/**
	 * Sets the web application the servlets are installed in.
	 */
	public void setWebApplication(WebConApplication components) {
		this.webApplication = components;
	}

	/**
	 * Responds to a request.
	 */
	public void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		String reqPath = request.getRequestURI();
		String servletPath = request.getServletPath();
		String pathInfo = request.getPathInfo();

		// Without a class name there is nothing to install, so the request ends with 404.
		if (pathInfo == null || pathInfo.length() == 0) {
			response.sendError(404, "Empty path info");
			return;
		}

		// Drops the leading slash and splits at the next one: "/com.x.Foo/extra" gives name
		// "com.x.Foo" and param "/extra".
		String name = pathInfo.substring(1);
		String param = "";

		int argXindex = name.indexOf('/');

		if (argXindex != -1) {
			param = name.substring(argXindex);
			name = name.substring(0, argXindex);
		}

		// Check that class exists.
		try {
			// Passing false only checks that the class can be loaded and does not run its static
			// initializers; a missing class ends in 404 before anything is installed.
			Class
					.forName(name, false, webApplication.getMetaModelFactory()
							.getClassLoader());
		} catch (ClassNotFoundException e) {
			response.sendError(404, "Could not load servlet class \"" + name
					+ "\"");
			return;
		}

		String servletName = "obnefen_invoke_servlet_" + name;
		String urlPath = servletPath + "/" + name + "/*";

		webApplication.installServlet(servletName, urlPath, name, null, "");

		// Forward to the newly installed servlet.
		String forwardPath = servletPath;

		// The forward path is the original servlet path plus path info, which lies under the
		// longer prefix just installed, so by servlet path matching the new servlet handles it.
		if (request.getPathInfo() != null) {
			forwardPath += request.getPathInfo();
		}

		RequestDispatcher dispatcher = getServletContext().getRequestDispatcher(forwardPath);

		// Without a dispatcher the request cannot be forwarded and ends with 500.
		if (dispatcher == null) {
			response.sendError(500, "Could not get request dispatcher for \""
					+ servletPath + request.getPathInfo() + "\"");
			return;
		}

		dispatcher.forward(request, response);
	}
}
