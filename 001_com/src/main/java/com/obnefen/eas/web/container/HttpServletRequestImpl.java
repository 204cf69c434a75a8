/*
 * Adapts the request object held in httpRequest to the servlet HttpServletRequest interface for
 * one web application. Most calls are forwarded to httpRequest, while attribute changes also
 * notify the application's listeners. Path values come from the application's context root and
 * from the ServletMappingResult that service() copies from the chosen dispatcher. service()
 * handles one request: it installs the application's naming context and class loader, refuses
 * /WEB-INF and /META-INF paths, runs the authenticator, then resolves the dispatcher, checks
 * constraints and invokes the component, either as the authenticated Subject or inside a
 * privileged action. The setters must fill the fields before service() runs, and init() returns
 * every field to its initial value.
 */
package com.obnefen.eas.web.container;

import com.obnefen.eas.api.comm.Authenticator;
import com.obnefen.eas.api.metamodel.AuthConstraint;
import com.obnefen.eas.api.metamodel.SecurityConstraint;
import com.obnefen.eas.api.metamodel.ServletMappingResult;
import com.obnefen.eas.api.metamodel.WebConApplication;
import com.obnefen.eas.naming.protocol.java.javaURLContextFactory;
import com.obnefen.eas.security.SecurityContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.AccessController;
import java.security.Principal;
import java.security.PrivilegedExceptionAction;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.naming.Context;
import javax.security.auth.Subject;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Category;

public class HttpServletRequestImpl implements HttpServletRequest
{
	/**
	 * Shared Log4j category. Debug messages are built inside isDebugEnabled checks, so their
	 * string concatenation happens only when debug logging is on.
	 */
	final static Category log = Category.getInstance(HttpServletRequestImpl.class.getName());

	private com.obnefen.eas.api.f.b httpRequest;
	private WebConApplication webApplication;
	private HttpServletResponse httpServletResponse;
	/**
	 * Cache filled on the first getLocalURI call and cleared by init(); later calls return the
	 * same string.
	 */
	private String localURI;
	private Subject authenticatedSubject;
	/**
	 * Set only through setSessionIdFromCookie and reported unchanged by
	 * isRequestedSessionIdFromCookie; nothing in this class derives it from the cookies.
	 */
	private boolean isSessionIdFromCookie = false;
	/**
	 * Assigned inside service()'s privileged action. isUserInRole and getServletName read its web
	 * component, so they need service() to have found a dispatcher first.
	 */
	private ComponentRequestDispatcher requestDispatcher;
	private ServletMappingResult mappingResult;
	/**
	 * Session cached by getSession(boolean) and reused for as long as its isValid() returns true.
	 */
	private b session;

	/**
	 * Resets all nine fields to their declared defaults, including the cached local URI and
	 * session, so no value carries over into the next use.
	 */
	void init()
	{
		this.httpRequest = null;
		this.webApplication = null;
		this.httpServletResponse = null;
		this.localURI = null;
		this.authenticatedSubject = null;
		this.isSessionIdFromCookie = false;
		this.requestDispatcher = null;
		this.mappingResult = null;
		this.session = null;
	}

	/**
	 * Returns the field directly, without the isValid check or the application call that
	 * getSession makes, so it is null until getSession has run.
	 */
	protected b getCachedSession()
	{
		return this.session;
	}

	void setWebApplication(WebConApplication application)
	{
		this.webApplication = application;
	}

	public WebConApplication getWebApplication()
	{
		return this.webApplication;
	}

	void setHTTPRequest( com.obnefen.eas.api.f.b request)
	{
		this.httpRequest = request;
	}

	com.obnefen.eas.api.f.b getHTTPRequest()
	{
		return this.httpRequest;
	}

	void setHttpServletResponse(HttpServletResponse httpServletResponse)
	{
		this.httpServletResponse = httpServletResponse;
	}

	/**
	 * Strips as many leading characters as the context root is long; the characters themselves are
	 * not compared. Example: root "/shop" (5 chars) and URI "/shop/cart/view" give "/cart/view".
	 * An empty root leaves the URI whole.
	 */
	String getLocalURI()
	{
		if (this.localURI == null)
		{
			final int len = this.webApplication.getContextRoot().length();

			if (len > 0)
			{
				this.localURI = this.httpRequest.getRequestURI().substring(len);
			}
			else
			{
				this.localURI = this.httpRequest.getRequestURI();
			}
		}

		return this.localURI;
	}

	void setMappingResult(ServletMappingResult result)
	{
		this.mappingResult =  result;
	}

	ServletMappingResult getMappingResult()
	{
		return this.mappingResult;
	}

	/**
	 * httpRequest.setAttribute returns the value it replaced. That value is passed as old to the
	 * application notification, together with the new value.
	 */
	public void setAttribute(final String name, final Object value)
	{
		final Object old =  this.httpRequest.setAttribute(name, value);

		this.webApplication.notifyServletRequestAttributeSet(this, name, value, old);
	}

	public Object getAttribute(final String name)
	{
		return this.httpRequest.getAttribute(name);
	}

	public Enumeration getAttributeNames()
	{
		return this.httpRequest.getAttributeNames();
	}

	public void removeAttribute(final String name)
	{
		// The value returned by the removal is reported to the application as the removed
		// attribute's old value.
		final Object old =  this.httpRequest.removeAttribute(name);

		this.webApplication.notifyServletRequestAttributeRemove(this, name, old);
	}

	public String getCharacterEncoding()
	{
		return this.httpRequest.getCharacterEncoding();
	}

	public int getContentLength()
	{
		return this.httpRequest.getContentLength();
	}

	public String getContentType()
	{
		return this.httpRequest.getContentType();
	}

	public ServletInputStream getInputStream() throws IOException
	{
		return this.httpRequest.getInputStream();
	}

	public Locale getLocale()
	{
		return this.httpRequest.getLocale();
	}

	public Enumeration getLocales()
	{
		return this.httpRequest.getLocales();
	}

	/**
	 * Each parameter accessor logs its call when debug is enabled and then delegates unchanged to
	 * httpRequest.
	 */
	public String getParameter(final String paramName)
	{
		if (HttpServletRequestImpl.log.isDebugEnabled())
		{
			HttpServletRequestImpl.log.debug("getParameter(" + paramName + ")");
		}

		return this.httpRequest.getParameter(paramName);
	}

	public Map getParameterMap()
	{
		if (HttpServletRequestImpl.log.isDebugEnabled())
		{
			HttpServletRequestImpl.log.debug("getParameterMap");
		}

		return this.httpRequest.getParameterMap();
	}

	public Enumeration getParameterNames()
	{
		if (HttpServletRequestImpl.log.isDebugEnabled())
		{
			HttpServletRequestImpl.log.debug("getParameterNames");
		}

		return this.httpRequest.getParameterNames();
	}

	public String[] getParameterValues(final String paramName)
	{
		if (HttpServletRequestImpl.log.isDebugEnabled())
		{
			HttpServletRequestImpl.log.debug("getParameterValues(" + paramName + ")");
		}

		return this.httpRequest.getParameterValues(paramName);
	}

	public String getProtocol()
	{
		return this.httpRequest.getProtocol();
	}

	public BufferedReader getReader() throws IOException
	{
		return this.httpRequest.getReader();
	}

	/**
	 * Resolved by the web application, not by httpRequest.
	 */
	public String getRealPath(final String path)
	{
		return this.webApplication.getRealPath(path);
	}

	public String getRemoteAddr()
	{
		return this.httpRequest.getRemoteAddr();
	}

	public String getRemoteHost()
	{
		return this.httpRequest.getRemoteHost();
	}

	public int getRemotePort()
	{
		return this.httpRequest.getRemotePort();
	}

	public String getLocalName()
	{
		return this.httpRequest.getLocalName();
	}

	public String getLocalAddr()
	{
		return this.httpRequest.getLocalAddr();
	}

	public int getLocalPort()
	{
		return this.httpRequest.getLocalPort();
	}

	public RequestDispatcher getRequestDispatcher(String path)
	{
		// A path without a leading '/' is made relative to the directory of the local URI.
		// Example: local URI "/cart/view.jsp" and path "edit.jsp" give index 5 and
		// "/cart/edit.jsp". A local URI with no '/' leaves the path as given.
		if (path.charAt(0) != '/')
		{
			// relative path:

			String uri = this.getLocalURI();

			int index = uri.lastIndexOf('/');

			if (index != -1)
			{
				path = uri.substring(0, index +1) + path;
			}
		}

		return this.webApplication.getRequestDispatcher(path);
	}

	public String getScheme()
	{
		return this.httpRequest.getScheme();
	}

	public String getServerName()
	{
		if (HttpServletRequestImpl.log.isDebugEnabled())
		{
			HttpServletRequestImpl.log.debug("getServerName() --> " + this.httpRequest.getServerName());
		}

		return this.httpRequest.getServerName();
	}

	public int getServerPort()
	{
		if (HttpServletRequestImpl.log.isDebugEnabled())
		{
			HttpServletRequestImpl.log.debug("getServerPort() --> " + this.httpRequest.getServerPort());
		}

		return this.httpRequest.getServerPort();
	}

	public boolean isSecure()
	{
		return this.httpRequest.isSecure();
	}

	public void setCharacterEncoding(final String env) throws UnsupportedEncodingException
	{
		this.httpRequest.setCharacterEncoding(env);
	}

// ServletRequest END

// HTTPServletRequest START

	public String getAuthType()
	{
		// Falls back to the application's authenticator type when httpRequest has none, and
		// returns null when there is no authenticator either.
		String authenticationType = this.httpRequest.getAuthType();

		if (authenticationType == null)
		{
			final Authenticator authenticator = this.webApplication.getAuthenticator();

			if (authenticator == null)
			{
				return null;
			}

			authenticationType = authenticator.getAuthType();
		}

		return authenticationType;
	}

	public String getContextPath()
	{
		// When httpRequest reports no context path, the application's context root is used
		// instead.
		String contextPath = this.httpRequest.getContextPath();

		if (contextPath == null)
		{
			contextPath = this.webApplication.getContextRoot();
		}

		if (log.isDebugEnabled())
		{
			log.debug("getContextPath -> " + contextPath);
		}

		return contextPath;
	}

	public Cookie[] getCookies()
	{
		return this.httpRequest.getCookies();
	}

	void addCookie(final Cookie cookie)
	{
		this.httpRequest.addCookie(cookie);
	}

	public long getDateHeader(final String name)
	{
		return this.httpRequest.getDateHeader(name);
	}

	public String getHeader(final String name)
	{
		return this.httpRequest.getHeader(name);
	}

	public Enumeration getHeaderNames()
	{
		return this.httpRequest.getHeaderNames();
	}

	public Enumeration getHeaders(final String name)
	{
		return this.httpRequest.getHeaders(name);
	}

	public int getIntHeader(final String name)
	{
		return this.httpRequest.getIntHeader(name);
	}

	public Map getHeaderMap()
	{
		return this.httpRequest.getHeaderMap();
	}

	public String getMethod()
	{
		return this.httpRequest.getMethod();
	}

	/**
	 * Both the log line and the return value read mappingResult, so a mapping result must have
	 * been set before this is called.
	 */
	public String getPathInfo()
	{
		if (log.isDebugEnabled())
		{
			log.debug("getPathInfo -> " + this.mappingResult.getPathInfo());
		}

		return this.mappingResult.getPathInfo();
	}

	public String getPathTranslated()
	{
		if (log.isDebugEnabled())
		{
			log.debug("getPathTranslated");
		}

		// Returns null when there is no context path or no path info. Otherwise the path info is
		// mapped to a file-system path by the application.
		if (this.getContextPath() == null)
		{
			return null;
		}

		if (this.getPathInfo() == null)
		{
			return null;
		}

		final String translated = this.webApplication.getRealPath(this.getPathInfo());

		if (log.isDebugEnabled())
		{
			log.debug("getPathTranslated -> " + translated);
		}

		return translated;
	}

	public String getQueryString()
	{
		return this.httpRequest.getQueryString();
	}

	public String getRemoteUser()
	{
		// Falls back to the name of the principal taken from the authenticated Subject. service()
		// writes this value back into httpRequest after a login.
		String remoteUserName = this.httpRequest.getRemoteUser();

		if (remoteUserName == null)
		{
			final Principal principal = this.getUserPrincipal();

			if (principal != null)
			{
				remoteUserName = principal.getName();
			}
		}

		return remoteUserName;
	}

	public String getRequestURI()
	{
		return this.httpRequest.getRequestURI();
	}

	public StringBuffer getRequestURL()
	{
		final StringBuffer requestURL = new StringBuffer();

		requestURL.append(this.getScheme());
		requestURL.append("://");
		requestURL.append(this.getServerName());
		requestURL.append(":");
		requestURL.append(this.getServerPort());
		requestURL.append(this.getRequestURI());

		return requestURL;
	}

	public String getRequestedSessionId()
	{
		// The id held by httpRequest wins. Without one, the value of the first cookie named
		// JSESSIONID is returned, or null if no such cookie exists.
		String id = this.getHTTPRequest().getSessionId();

		if (id == null)
		{
			// Try to get session id from cookie:

			final Cookie[] cookies = this.getCookies();

			if (cookies != null)
			{
				for (int i = 0; i < cookies.length; ++i)
				{
					if (cookies[i].getName().equals("JSESSIONID"))
					{
						return cookies[i].getValue();
					}
				}
			}
		}

		return id;
	}

	public String getServletPath()
	{
		// Null until a mapping result is set, which service() does once it has a dispatcher.
		if (this.mappingResult == null)
		{
			return null;
		}

		if (log.isDebugEnabled())
		{
			log.debug("getServletPath -> " + this.mappingResult.getServletPath());
		}

		return this.mappingResult.getServletPath();
	}

	public HttpSession getSession()
	{
		return this.getSession(true);
	}

	public HttpSession getSession(final boolean create)
	{
		if (log.isDebugEnabled())
		{
			log.debug("HttpRequest.getSession, create: " + create + (this.session == null ? "" : (", isValid: " + this.session.isValid())));
		}

		// A cached session is reused only while isValid() holds. Otherwise the application is
		// asked again with the create flag, and its answer replaces the cache.
		if ((this.session != null) &&
		    this.session.isValid())
		{
			// Immediately return existing session:

			return this.session;
		}

		this.session = (b) this.webApplication.getSession(create, this, this.httpServletResponse);

		return this.session;
	}

	public Principal getUserPrincipal()
	{
		if (HttpServletRequestImpl.log.isDebugEnabled())
		{
			HttpServletRequestImpl.log.debug("getUserPrincipal()");
		}

		// Null without an authenticated Subject. Its principals are copied into an array: an empty
		// set throws IllegalStateException, and with several the first in the set's iteration
		// order is returned after a warning.
		if (this.authenticatedSubject == null)
		{
			return null;
		}

		final Set pset = this.authenticatedSubject.getPrincipals();
		final Principal[] principals = new Principal[pset.size()];
		pset.toArray(principals);

		if (principals.length == 0)
		{
			HttpServletRequestImpl.log.error("No Principals associated with Subject");

			throw new IllegalStateException("No Principals associated with current Subject");
		}
		else if (principals.length > 1)
		{
			HttpServletRequestImpl.log.warn("getCallerPrincipal ambiguous: multiple principals associated with current Subject");
		}

		if (HttpServletRequestImpl.log.isDebugEnabled())
		{
			HttpServletRequestImpl.log.debug("getCallerPrincipal() -> \"" + principals[0].getName() + "\"");
		}

		return principals[0];
	}


	void setSessionIdFromCookie(final boolean value)
	{
		this.isSessionIdFromCookie = value;
	}

	public boolean isRequestedSessionIdFromCookie()
	{
		return this.isSessionIdFromCookie;
	}

	/**
	 * Reports false for every request; the deprecated Url variant below delegates here.
	 */
	public boolean isRequestedSessionIdFromURL()
	{
		return false;
	}

	public boolean isRequestedSessionIdFromUrl()
	{
		return this.isRequestedSessionIdFromURL();
	}

	public boolean isRequestedSessionIdValid()
	{
		// True exactly when the session field is set, that is, after getSession cached a non-null
		// session on this request or one was set up before.
		if (this.session != null)
		{
			return true;
		}

		return false;
	}

	public boolean isUserInRole(final String roleName)
	{
		if (log.isDebugEnabled())
		{
			log.debug("isUserInRole(" + roleName + ")");
		}

		// Asks the container's authorization service about the dispatcher's web component, so
		// requestDispatcher must already be set by service().
		return this.webApplication.getContainer().getAuthorizationService().isUserInRole(this.requestDispatcher.getWebComponent(), roleName);
	}

	void service() throws IOException
	{
	    Context oldContext = null;

		try
		{
			// Saves the current java:comp context, which the finally block restores after any
			// return or exception.
			oldContext = javaURLContextFactory.getJavaCompContext();

			// For the rest of the call, java:comp lookups resolve in this application's naming
			// context.
			javaURLContextFactory.setJavaCompContext(this.webApplication.getNamingContext());

			String localURI = this.getLocalURI();

			if (log.isDebugEnabled())
			{
				log.debug("invoke, localURI: " + localURI);
			}

			// Set thread context class loader:

			Thread.currentThread().setContextClassLoader(this.webApplication.getClassLoader());

			// Do not allow external access to /META-INF or /WEB-INF files:

			final String normalizedURI = HttpServletRequestImpl.normalizePath(localURI);

			// Because normalizePath runs first, "/a/../WEB-INF/web.xml" becomes "/WEB-INF/web.xml"
			// and is refused. When the file separator is '\\', the path is upper-cased so
			// "/web-inf" is refused too; elsewhere the prefix test is case-sensitive.
			String cookedURI = File.separatorChar == '\\' ? normalizedURI.toUpperCase() : normalizedURI;

			if (cookedURI.startsWith("/WEB-INF") || cookedURI.startsWith("/META-INF"))
			{
				this.httpServletResponse.sendError(404); // NOT FOUND
				return;
			}

			// Authorization:

			final com.obnefen.eas.api.service.b authzService = this.webApplication.getContainer().getAuthorizationService();

			// Authentication:

			Authenticator authenticator = this.webApplication.getAuthenticator();

			// The constraint is matched on the local URI and the HTTP method. authConstraint stays
			// null when no constraint applies.
			final SecurityConstraint securityConstraint = this.webApplication.getSecurityConstraint(localURI, this.getMethod());

			final AuthConstraint authConstraint = (securityConstraint == null) ? null : securityConstraint.getAuthConstraint();

			if (log.isDebugEnabled())
			{
				log.debug("authConstraint: " + authConstraint + ", authenticator: " + authenticator);
			}

			final Authenticator.Status result;

			// With no authenticator, nobody can log in, so any auth constraint on the resource
			// ends in 403.
			if (authenticator == null)
			{
				result = null;

				if (authConstraint != null)
				{
					httpServletResponse.sendError(403); // FORBIDDEN

					return;
				}
			}
			else
			{
				// The last argument tells the authenticator whether an auth constraint applies to
				// this resource.
				result = authenticator.authenticate(this, this.httpServletResponse, this.webApplication, (authConstraint != null));

				// A returned login subject becomes the request's Subject, and its principal name
				// is pushed into httpRequest as the remote user.
				if (result.loginSubject != null)
				{
					this.authenticatedSubject = result.loginSubject;

					httpRequest.setRemoteUser(this.getRemoteUser());
				}

				if (log.isDebugEnabled())
				{
					log.debug("status: " + result.status);
				}

				// Status 0 sends 401. Status 3 goes on with replaceURI in place of the local URI.
				// Status 4 redirects. Any other status falls through to dispatching.
				switch (result.status)
				{
					case 0:
							this.httpServletResponse.sendError(401);
						return;

					case 3:

							localURI = result.replaceURI;

						break;

					case 4:

							// Check whether authenticated subject is allowed
							// to access redirect uri - for now only GET is checked:

							if (authenticatedSubject != null)
							{
								// Before redirecting a logged-in subject, authorize checks it
								// against the GET constraint of the redirect URI, with
								// checkGrantAccess set to false, and refuses with 403 on failure.
								final SecurityConstraint _securityConstraint = this.webApplication.getSecurityConstraint(result.redirectURI, "GET");

								AuthConstraint _authConstraint = (_securityConstraint == null) ? null : _securityConstraint.getAuthConstraint();

								if (!this.authorize(this.authenticatedSubject, _authConstraint, false))
								{
									this.httpServletResponse.sendError(403); // FORBIDDEN
						            return;
						        }
							}

							this.httpServletResponse.sendRedirect(result.redirectURI);
						return;
				}
			}

			// Copied into a final local so that the anonymous action below can capture it.
			final String finalURI = localURI;

			PrivilegedExceptionAction action = new PrivilegedExceptionAction()
			{
				public Object run() throws Exception
				{
					// Looks up the dispatcher for the final URI and copies its mapping result,
					// which getServletPath and getPathInfo depend on.
					HttpServletRequestImpl.this.requestDispatcher = (ComponentRequestDispatcher) HttpServletRequestImpl.this.webApplication.getRequestDispatcher(finalURI);

					if (HttpServletRequestImpl.this.requestDispatcher != null)
					{
						HttpServletRequestImpl.this.setMappingResult(HttpServletRequestImpl.this.requestDispatcher.mappingResult);
					}

					// The transport guarantee is checked before the missing-dispatcher test, so a
					// constrained URI that fails it gets 403 even when nothing is mapped there.
					if (securityConstraint != null)
					{
						if (!authzService.checkWebTransportGuarantee(securityConstraint.getTransportGuarantee(),
								                                     HttpServletRequestImpl.this))
						{
							HttpServletRequestImpl.this.httpServletResponse.sendError(403); // FORBIDDEN
							return null;
						}
					}

					if (HttpServletRequestImpl.this.requestDispatcher == null)
					{
						HttpServletRequestImpl.this.httpServletResponse.sendError(404, finalURI); // NOT FOUND
						return null;
					}

					// CHECK THE AUTH CONSTRAINT:

					if ((result != null) &&
							(result.status == 1) &&
							!HttpServletRequestImpl.this.authorize(HttpServletRequestImpl.this.authenticatedSubject, authConstraint, true))
					{
						// Reached only when the authenticator returned status 1 and authorize,
						// with checkGrantAccess true, rejected the subject. Other statuses, and
						// requests without an authenticator, skip this role check.
						HttpServletRequestImpl.log.debug("Authenticated subject " + HttpServletRequestImpl.this.authenticatedSubject + " is not in any allowed role");

						HttpServletRequestImpl.this.httpServletResponse.sendError(403); // FORBIDDEN
						return null;
					}

					try
					{
						// The destroy notification sits in finally, so it follows even when the
						// init notification or run throws. Any Throwable from them goes to the
						// application's sendError and does not leave the action.
						HttpServletRequestImpl.this.webApplication.notifyServletRequestInit(HttpServletRequestImpl.this);

						HttpServletRequestImpl.this.requestDispatcher.run(HttpServletRequestImpl.this, (HttpServletResponseImpl) HttpServletRequestImpl.this.httpServletResponse);
					}
					catch (Throwable exception)
					{
						HttpServletRequestImpl.this.webApplication.sendError(exception, HttpServletRequestImpl.this, HttpServletRequestImpl.this.httpServletResponse);
					}
					finally
					{
						HttpServletRequestImpl.this.webApplication.notifyServletRequestDestroy(HttpServletRequestImpl.this);
					}

					return null;
				}
			};

			// With an authenticated Subject the action runs through SecurityContext.doAs;
			// otherwise it runs under AccessController.doPrivileged.
			if (this.authenticatedSubject != null)
			{
				SecurityContext.doAs(this.authenticatedSubject, action);
			}
			else
			{
				AccessController.doPrivileged(action);
			}

			if (log.isDebugEnabled())
			{
				log.debug("calling session.afterInvocation, session=" + this.session);
			}

			// afterInvocation is called only when a session was cached, for example by getSession
			// during dispatch.
			if (session != null)
			{
				session.afterInvocation(this, httpServletResponse);
			}

			if (log.isDebugEnabled())
			{
				log.debug("--- doRequest END ---");
			}

			return;
		}
		catch (Exception exception)
		{
			// Exceptions from sendError, sendRedirect or the privileged call are logged and not
			// rethrown, so service() returns normally.
			HttpServletRequestImpl.log.error("invoke", exception);
		}
		finally
		{
			javaURLContextFactory.setJavaCompContext(oldContext);
		}
	}

	/**
	 * Turns backslashes into slashes, drops empty and "." segments, and lets ".." remove the
	 * previous segment but never go above the root. Example: "/a/./b/../../WEB-INF//x" gives
	 * "/WEB-INF/x". An empty path or "/" gives "", and a trailing slash is lost.
	 */
	private static String normalizePath(final String path)
	{
		final LinkedList segments = new LinkedList();
		final StringTokenizer tokens = new StringTokenizer(path.replace('\\', '/'), "/");

		while (tokens.hasMoreTokens())
		{
			final String segment = tokens.nextToken();

			if (segment.equals("."))
			{
				continue;
			}

			if (segment.equals(".."))
			{
				if (!segments.isEmpty())
				{
					segments.removeLast();
				}
				continue;
			}

			segments.add(segment);
		}

		final StringBuffer normalized = new StringBuffer();

		for (Iterator it = segments.iterator(); it.hasNext();)
		{
			normalized.append('/').append((String) it.next());
		}

		return normalized.toString();
	}

	/**
	 * Passes this request, the constraint, the subject and the flag to the container's
	 * authorization service and returns its verdict.
	 */
	boolean authorize(Subject subject, AuthConstraint authConstraint, boolean checkGrantAccess)
	{
		com.obnefen.eas.api.service.b authzService = this.webApplication.getContainer().getAuthorizationService();

		return authzService.checkWebResourcePermission(this, authConstraint, subject, checkGrantAccess);
	}

	/**
	 * Reads the name from the dispatcher's web component, so it needs service() to have resolved a
	 * dispatcher.
	 */
	public String getServletName()
	{
		return this.requestDispatcher.getWebComponent().getName();
	}

}
