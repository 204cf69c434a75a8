/*
 * Gives a tag file a PageContext whose page scope is a private Hashtable, while every other
 * operation is delegated to the invoking page's context. Attribute calls branch on the scope
 * argument: PAGE_SCOPE goes to pageAttributes and any other scope to the wrapped context. The
 * scope-less lookups search the private page scope first and then the wrapped request, session and
 * application scopes. The wrapper is also its own VariableResolver, so EL names resolve against
 * the same scopes as findAttribute.
 */
package com.obnefen.eas.servlet;

import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspContext;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.el.ExpressionEvaluator;
import javax.servlet.jsp.el.VariableResolver;
import javax.servlet.jsp.tagext.BodyContent;

/**
 * The context a tag file runs in: it has a page scope of its own, while the other scopes and
 * the output are those of the page that invoked the tag. The generated code copies variables
 * back to the invoking page through getWrappedContext.
 */
public class ContextWrapper extends PageContext implements VariableResolver
{
	/**
	 * The constructor casts the JspContext it receives, so it must be a PageContext or
	 * construction fails with ClassCastException.
	 */
	protected final PageContext wrapped;
	/**
	 * Hashtable rejects null keys and values, which is why setAttribute and getAttribute check for
	 * null first.
	 */
	protected final Hashtable pageAttributes = new Hashtable();

	public ContextWrapper(JspContext wrapped)
	{
		this.wrapped = (PageContext) wrapped;
	}

	public JspContext getWrappedContext()
	{
		return wrapped;
	}

	public void initialize(Servlet servlet, ServletRequest request, ServletResponse response, String errorPageURL,
			boolean needsSession, int bufferSize, boolean autoFlush) throws IOException
	{
		// Always throws: the wrapper has no servlet, request or response of its own to set up.
		throw new IllegalStateException("A tag file context is created by the tag, not initialized");
	}

	public void release()
	{
		// Only the private page scope is emptied; the wrapped context is left to the page that
		// owns it.
		pageAttributes.clear();
	}

	public HttpSession getSession()
	{
		return wrapped.getSession();
	}

	public Object getPage()
	{
		return wrapped.getPage();
	}

	public ServletRequest getRequest()
	{
		return wrapped.getRequest();
	}

	public ServletResponse getResponse()
	{
		return wrapped.getResponse();
	}

	public Exception getException()
	{
		return wrapped.getException();
	}

	public ServletConfig getServletConfig()
	{
		return wrapped.getServletConfig();
	}

	public ServletContext getServletContext()
	{
		return wrapped.getServletContext();
	}

	public void forward(String relativeUrlPath) throws ServletException, IOException
	{
		wrapped.forward(relativeUrlPath);
	}

	public void include(String relativeUrlPath) throws ServletException, IOException
	{
		wrapped.include(relativeUrlPath);
	}

	public void include(String relativeUrlPath, boolean flush) throws ServletException, IOException
	{
		wrapped.include(relativeUrlPath, flush);
	}

	public void handlePageException(Exception e) throws ServletException, IOException
	{
		wrapped.handlePageException(e);
	}

	public void handlePageException(Throwable t) throws ServletException, IOException
	{
		wrapped.handlePageException(t);
	}

	public void setAttribute(String name, Object value)
	{
		if (name == null)
			throw new NullPointerException("name is null");
		// Setting null removes the attribute, so the Hashtable put never receives a null value.
		if (value == null)
			pageAttributes.remove(name);
		else
			pageAttributes.put(name, value);
	}

	public void setAttribute(String name, Object value, int scope)
	{
		// Any other scope number, an invalid one included, is handed to the wrapped context to
		// check.
		if (scope == PAGE_SCOPE)
			setAttribute(name, value);
		else
			wrapped.setAttribute(name, value, scope);
	}

	public Object getAttribute(String name)
	{
		if (name == null)
			throw new NullPointerException("name is null");
		// Reads only the private page scope, never the invoking page's page attributes.
		return pageAttributes.get(name);
	}

	public Object getAttribute(String name, int scope)
	{
		if (scope == PAGE_SCOPE)
			return getAttribute(name);
		return wrapped.getAttribute(name, scope);
	}

	/**
	 * The tag's own page scope first, then the request, session and application scopes; the
	 * invoking page's page scope is not visible.
	 */
	public Object findAttribute(String name)
	{
		Object o = getAttribute(name);
		if (o != null)
			return o;
		// The first non-null value wins, searching request, then session, then application.
		o = wrapped.getAttribute(name, REQUEST_SCOPE);
		if (o != null)
			return o;
		// Session scope is asked for only when a session exists, since a PageContext may throw
		// when session scope is used without one.
		if (getSession() != null) {
			o = wrapped.getAttribute(name, SESSION_SCOPE);
			if (o != null)
				return o;
		}
		return wrapped.getAttribute(name, APPLICATION_SCOPE);
	}

	public void removeAttribute(String name)
	{
		pageAttributes.remove(name);
		// The name goes from the private page scope and the three shared scopes; an attribute of
		// that name in the invoking page's page scope survives.
		wrapped.removeAttribute(name, REQUEST_SCOPE);
		if (getSession() != null)
			wrapped.removeAttribute(name, SESSION_SCOPE);
		wrapped.removeAttribute(name, APPLICATION_SCOPE);
	}

	public void removeAttribute(String name, int scope)
	{
		if (scope == PAGE_SCOPE)
			pageAttributes.remove(name);
		else
			wrapped.removeAttribute(name, scope);
	}

	public int getAttributesScope(String name)
	{
		if (getAttribute(name) != null)
			return PAGE_SCOPE;
		int scope = wrapped.getAttributesScope(name);
		// Zero is the answer for not found, so a name held only in the invoking page's page scope
		// is reported as absent, as findAttribute also keeps it hidden.
		return scope == PAGE_SCOPE ? 0 : scope;
	}

	public Enumeration getAttributeNamesInScope(int scope)
	{
		// The keys enumerate the live Hashtable, not a copy.
		if (scope == PAGE_SCOPE)
			return pageAttributes.keys();
		return wrapped.getAttributeNamesInScope(scope);
	}

	public JspWriter getOut()
	{
		return wrapped.getOut();
	}

	public BodyContent pushBody()
	{
		return wrapped.pushBody();
	}

	public JspWriter pushBody(Writer writer)
	{
		return wrapped.pushBody(writer);
	}

	public JspWriter popBody()
	{
		return wrapped.popBody();
	}

	public ExpressionEvaluator getExpressionEvaluator()
	{
		return wrapped.getExpressionEvaluator();
	}

	public VariableResolver getVariableResolver()
	{
		// Returning this means EL in the tag file sees the private page scope through
		// resolveVariable.
		return this;
	}

	/**
	 * "pageContext" and "pageScope" are this context and its own page scope; the other implicit
	 * objects are those of the invoking page, and any other name is looked up by findAttribute.
	 */
	public Object resolveVariable(String name) throws javax.servlet.jsp.el.ELException
	{
		if ("pageContext".equals(name))
			return this;
		// A fresh HashMap on each call, so changes made to it do not reach the page scope.
		if ("pageScope".equals(name))
			return new java.util.HashMap(pageAttributes);
		// Request, header, cookie and init parameter objects come from the invoking page's
		// resolver, so they give the same values as on that page.
		if (isImplicitObject(name))
			return wrapped.getVariableResolver().resolveVariable(name);
		// Any other name is a scoped attribute, or null when no scope holds it.
		return findAttribute(name);
	}

	private static boolean isImplicitObject(String name)
	{
		// pageContext and pageScope are not in this list; resolveVariable answers them before this
		// check.
		return "requestScope".equals(name) || "sessionScope".equals(name) || "applicationScope".equals(name)
				|| "param".equals(name) || "paramValues".equals(name) || "header".equals(name)
				|| "headerValues".equals(name) || "cookie".equals(name) || "initParam".equals(name);
	}
}
