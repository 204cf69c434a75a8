/*
 * Presents the container's own response object as an HttpServletResponse and forwards most servlet
 * calls to it unchanged. The container must set that underlying response before a servlet runs, or
 * the forwarding calls throw NullPointerException. The servlet request is also needed for URL
 * rewriting and relative redirects; without it, encodeURL returns URLs as given and sendRedirect
 * passes locations on unchanged. On top of forwarding it adds session id URL rewriting, absolute
 * redirect locations, closing of the body stream and a 500 error page that shows the stack trace.
 */
package com.obnefen.eas.web.container;

import com.obnefen.eas.api.metamodel.WebConApplication;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;

/**
 * This adapts the container's internal response to the servlet API. Request-scoped state is
 * cleared by init(), which allows the object to be reused.
 */
public class HttpServletResponseImpl implements HttpServletResponse, InternalErrorResponse
{
	final static Category log = Category.getInstance(HttpServletResponseImpl.class.getName());

	private com.obnefen.eas.api.f.c httpResponse;
	private WebConApplication webApplication;
	/**
	 * Read only by encodeURL and sendRedirect.
	 */
	private HttpServletRequestImpl httpServletRequest;

	/**
	 * Clears every per-request field before the object is reused.
	 */
	void init()
	{
		// Dropping the references frees the previous request's objects, and a missed set call then
		// fails with NullPointerException instead of writing to the old response.
		this.httpResponse = null;
		this.webApplication = null;
		this.httpServletRequest = null;
	}

	void setWebApplication(WebConApplication application)
	{
		this.webApplication = application;
	}

	public WebConApplication getWebApplication()
	{
		return this.webApplication;
	}

	void setHTTPResponse(com.obnefen.eas.api.f.c response)
	{
		this.httpResponse = response;
	}

	com.obnefen.eas.api.f.c getHTTPResponse()
	{
		return this.httpResponse;
	}

	void setHttpServletRequest(HttpServletRequestImpl request)
	{
		this.httpServletRequest = request;
	}

	/**
	 * Ends the response body: whatever the servlet wrote is flushed and the stream is closed, so
	 * nothing written after a forward reaches the client.
	 */
	void closeBuffer() throws IOException
	{
		try
		{
			// Under the servlet API, asking for the stream after the writer was taken throws
			// IllegalStateException, and the catch below uses that to decide which of the two to
			// close.
			this.httpResponse.getOutputStream().close();
		}
		catch (IllegalStateException ex)
		{
			// getWriter was used
			this.httpResponse.getWriter().close();
		}
	}

	/**
	 * Sends a 500 page that shows the exception and its stack trace.
	 */
	public void sendInternalError(Throwable throwable) throws IOException
	{
		// Once the response is committed its status and body can no longer be replaced, so the
		// error is only logged.
		if (isCommitted())
		{
			log.error("internal error after response was committed", throwable);
			return;
		}
		// Only buffered body output is dropped; headers set earlier stay, apart from the status
		// and content type set next.
		resetBuffer();
		setStatus(SC_INTERNAL_SERVER_ERROR);
		setContentType("text/html");
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		throwable.printStackTrace(pw);
		pw.flush();
		StringBuffer sb = new StringBuffer();
		sb.append("<HTML><HEAD><TITLE>500 Internal Server Error</TITLE></HEAD><BODY>");
		sb.append("<H1>500 Internal Server Error</H1><PRE>");
		// The trace is escaped so that markup in exception messages shows as text inside the PRE
		// block.
		sb.append(escape(sw.toString()));
		sb.append("</PRE></BODY></HTML>");
		PrintWriter w;
		try
		{
			// If the servlet already called getOutputStream, getWriter throws
			// IllegalStateException, and the page is then written through a PrintWriter over the
			// stream in the platform default encoding.
			w = getWriter();
		}
		catch (IllegalStateException ex)
		{
			w = new PrintWriter(getOutputStream());
		}
		w.print(sb.toString());
		w.flush();
	}

	private static String escape(String s)
	{
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			// Only <, > and & are replaced, which is enough for text inside an element; quotes are
			// left as they are.
			if (c == '<')
				sb.append("&lt;");
			else if (c == '>')
				sb.append("&gt;");
			else if (c == '&')
				sb.append("&amp;");
			else
				sb.append(c);
		}
		return sb.toString();
	}

	// ---- ServletResponse ----------

	public String getCharacterEncoding()
	{
		return this.httpResponse.getCharacterEncoding();
	}

	public String getContentType()
	{
		return this.httpResponse.getContentType();
	}

	public ServletOutputStream getOutputStream() throws IOException
	{
		return this.httpResponse.getOutputStream();
	}

	public PrintWriter getWriter() throws IOException
	{
		return this.httpResponse.getWriter();
	}

	public void setCharacterEncoding(String charset)
	{
		this.httpResponse.setCharacterEncoding(charset);
	}

	public void setContentLength(int len)
	{
		this.httpResponse.setContentLength(len);
	}

	public void setContentType(String type)
	{
		this.httpResponse.setContentType(type);
	}

	public void setBufferSize(int size)
	{
		this.httpResponse.setBufferSize(size);
	}

	public int getBufferSize()
	{
		return this.httpResponse.getBufferSize();
	}

	public void flushBuffer() throws IOException
	{
		this.httpResponse.flushBuffer();
	}

	public void resetBuffer()
	{
		this.httpResponse.resetBuffer();
	}

	public boolean isCommitted()
	{
		return this.httpResponse.isCommitted();
	}

	public void reset()
	{
		this.httpResponse.reset();
	}

	public void setLocale(Locale loc)
	{
		this.httpResponse.setLocale(loc);
	}

	public Locale getLocale()
	{
		return this.httpResponse.getLocale();
	}

	// ---- HttpServletResponse ----------

	public void addCookie(Cookie cookie)
	{
		this.httpResponse.addCookie(cookie);
	}

	public boolean containsHeader(String name)
	{
		return this.httpResponse.containsHeader(name);
	}

	/**
	 * The session id is added to the URL only when the client did not send it in a cookie.
	 */
	public String encodeURL(String url)
	{
		if (url == null || this.httpServletRequest == null)
			return url;
		// Nothing is rewritten when the request holds no cached session or when the client sent
		// the session id in a cookie.
		b session = this.httpServletRequest.getCachedSession();
		if (session == null || this.httpServletRequest.isRequestedSessionIdFromCookie())
			return url;
		// A URL that already carries a session id is returned unchanged instead of getting a
		// second one.
		if (url.indexOf(";jsessionid=") != -1)
			return url;
		int queryIndex = url.indexOf('?');
		int anchorIndex = url.indexOf('#');
		// The id goes before the query or, when there is no query, before the anchor. Example:
		// "a/b?x=1#t" with id 42 gives "a/b;jsessionid=42?x=1#t".
		int end = url.length();
		if (queryIndex != -1)
			end = queryIndex;
		else if (anchorIndex != -1)
			end = anchorIndex;
		StringBuffer sb = new StringBuffer(url.substring(0, end));
		sb.append(";jsessionid=");
		sb.append(session.getId());
		sb.append(url.substring(end));
		return sb.toString();
	}

	public String encodeRedirectURL(String url)
	{
		// Redirect URLs are rewritten by the same rule as links.
		return encodeURL(url);
	}

	public String encodeUrl(String url)
	{
		return encodeURL(url);
	}

	public String encodeRedirectUrl(String url)
	{
		return encodeRedirectURL(url);
	}

	public void sendError(int sc, String msg) throws IOException
	{
		this.httpResponse.sendError(sc, msg);
	}

	public void sendError(int sc) throws IOException
	{
		this.httpResponse.sendError(sc);
	}

	/**
	 * A relative location is made absolute against the request URL, as the Location header
	 * requires.
	 */
	public void sendRedirect(String location) throws IOException
	{
		// A location that contains "://" anywhere is taken as absolute and passed on unchanged.
		if (location.indexOf("://") == -1 && this.httpServletRequest != null)
		{
			StringBuffer url = this.httpServletRequest.getRequestURL();
			if (location.startsWith("/"))
			{
				int pathStart = url.indexOf("/", url.indexOf("://") + 3);
				if (pathStart != -1)
					url.setLength(pathStart);
			}
			else
			{
				url.setLength(url.lastIndexOf("/") + 1);
			}
			url.append(location);
			location = url.toString();
		}
		this.httpResponse.sendRedirect(location);
	}

	public void setDateHeader(String name, long date)
	{
		this.httpResponse.setDateHeader(name, date);
	}

	public void addDateHeader(String name, long date)
	{
		this.httpResponse.addDateHeader(name, date);
	}

	public void setHeader(String name, String value)
	{
		this.httpResponse.setHeader(name, value);
	}

	public void addHeader(String name, String value)
	{
		this.httpResponse.addHeader(name, value);
	}

	public void setIntHeader(String name, int value)
	{
		this.httpResponse.setIntHeader(name, value);
	}

	public void addIntHeader(String name, int value)
	{
		this.httpResponse.addIntHeader(name, value);
	}

	public void setStatus(int sc)
	{
		this.httpResponse.setStatus(sc);
	}

	public void setStatus(int sc, String sm)
	{
		this.httpResponse.setStatus(sc, sm);
	}
}
