package com.obnefen.eas.servlet;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.HttpJspPage;

/**
 * Base class of the servlets generated from JSP pages: every request goes to _jspService, and
 * the servlet life cycle is passed on to jspInit and jspDestroy.
 */
public abstract class HttpJspBaseServlet extends HttpServlet implements HttpJspPage
{
	public final void init(ServletConfig config) throws ServletException
	{
		super.init(config);
		jspInit();
	}

	public final void destroy()
	{
		jspDestroy();
	}

	protected void service(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException
	{
		_jspService(request, response);
	}

	/**
	 * Hook for pages that declare their own; a page without one needs no initialisation.
	 */
	public void jspInit()
	{
	}

	/**
	 * Hook for pages that declare their own; a page without one needs no clean-up.
	 */
	public void jspDestroy()
	{
	}

	public String getServletInfo()
	{
		return "JSP page " + getServletName();
	}

	public abstract void _jspService(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException;
}
