/*
 * The page context of one JSP invocation: initialize fills in the servlet, request, response,
 * config, context and optional session, and puts the implicit objects into page scope; scripting,
 * tags and expression-language lookups then read and write scoped attributes, output, forwards,
 * includes and error handling through it; release pops any pushed body contents, closes the base
 * writer and drops the invocation's references. Methods that touch the request, the response or
 * the context rely on initialize having run and release not yet having run. Output goes to the
 * writer in out, which starts as the base writer and is swapped by pushBody and popBody, with the
 * OUT page attribute kept in step. resolveVariable maps the standard implicit names to objects or
 * maps and sends every other name to findAttribute.
 */
package com.obnefen.eas.web.b;

import com.obnefen.eas.api.metamodel.WebApplication;

import java.io.CharArrayReader;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Stack;

import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.el.ELException;
import javax.servlet.jsp.el.ExpressionEvaluator;
import javax.servlet.jsp.el.VariableResolver;
import javax.servlet.jsp.tagext.BodyContent;

import org.apache.log4j.Category;

/**
 * The page context of one JSP invocation. Page attributes are held here; the other scopes are
 * those of the request, the session and the servlet context. It also resolves the implicit
 * objects of the expression language.
 */
public class d extends PageContext implements VariableResolver {

	/**
	 * Used only by release, to report a failure while closing the base writer.
	 */
	static final Category log = Category.getInstance(d.class);

	Servlet servlet;
	ServletConfig config;
	ServletContext context;
	WebApplication application;
	ServletRequest request;
	ServletResponse response;
	HttpSession session;
	String errorPageURL;
	boolean needsSession;
	int bufferSize;
	boolean autoFlush;
	JspWriter baseOut;
	JspWriter out;
	/**
	 * The writers that pushBody replaced, newest on top; its size is the current nesting depth of
	 * body contents.
	 */
	Stack writers = new Stack();
	/**
	 * A Hashtable rejects null keys and values, which is one reason null names throw and null
	 * values are turned into removals.
	 */
	Hashtable pageAttributes = new Hashtable();
	/**
	 * Created on the first call to getExpressionEvaluator and kept from then on.
	 */
	ExpressionEvaluatorImpl evaluator;

	public void initialize(Servlet servlet, ServletRequest request, ServletResponse response, String errorPageURL,
			boolean needsSession, int bufferSize, boolean autoFlush) throws IOException, IllegalStateException,
			IllegalArgumentException {
		this.servlet = servlet;
		// Both config and context come from the servlet, so its getServletConfig must not return
		// null here.
		this.config = servlet.getServletConfig();
		this.context = config.getServletContext();
		// Null when the servlet context is not a WebApplication.
		this.application = context instanceof WebApplication ? (WebApplication) context : null;
		this.request = request;
		this.response = response;
		this.errorPageURL = errorPageURL;
		this.needsSession = needsSession;
		this.bufferSize = bufferSize;
		this.autoFlush = autoFlush;
		// A session is created here only when the page asks for one and the request is HTTP;
		// otherwise getSession later looks one up without creating it.
		if (needsSession && request instanceof HttpServletRequest)
			this.session = ((HttpServletRequest) request).getSession(true);
		// The cast means the response must be an HttpServletResponse; any other response fails
		// here with a ClassCastException.
		this.baseOut = new BufferedJspWriter(bufferSize, autoFlush, (HttpServletResponse) response);
		this.out = baseOut;
		// Clearing both keeps no writers or attributes from an earlier use of this object.
		this.writers.clear();
		this.pageAttributes.clear();
		// The implicit objects are stored as page attributes under the standard names, so
		// findAttribute and expression lookups find them.
		setAttribute(PAGE, servlet);
		setAttribute(PAGECONTEXT, this);
		setAttribute(REQUEST, request);
		setAttribute(RESPONSE, response);
		setAttribute(CONFIG, config);
		setAttribute(APPLICATION, context);
		if (session != null)
			setAttribute(SESSION, session);
		setAttribute(OUT, out);
	}

	/**
	 * Writes out what the page left in its buffer and forgets the invocation.
	 */
	public void release() {
		try {
			// Popping every pushed body brings out back to the base writer before it is closed;
			// text still held in those body contents is not written.
			while (!writers.isEmpty())
				popBody();
			baseOut.close();
		}
		catch (IOException e) {
			log.debug("release: " + e.getMessage());
		}
		// This runs even when closing the base writer failed, since the exception is caught above.
		if (baseOut instanceof BufferedJspWriter)
			((BufferedJspWriter) baseOut).release();
		servlet = null;
		config = null;
		context = null;
		application = null;
		request = null;
		response = null;
		session = null;
		baseOut = null;
		out = null;
		pageAttributes.clear();
	}

	public HttpSession getSession() {
		// getSession(false) never creates a session; a session found here is cached, and for
		// non-HTTP requests the result is null.
		if (session == null && request instanceof HttpServletRequest)
			session = ((HttpServletRequest) request).getSession(false);
		return session;
	}

	public Object getPage() {
		return servlet;
	}

	public ServletRequest getRequest() {
		return request;
	}

	public ServletResponse getResponse() {
		return response;
	}

	public Exception getException() {
		// The error page receives the exception through this request attribute, which
		// handlePageException sets; a Throwable that is not an Exception is wrapped, and a missing
		// attribute yields null.
		Object t = request.getAttribute(EXCEPTION);
		if (t instanceof Exception)
			return (Exception) t;
		if (t instanceof Throwable)
			return new ServletException((Throwable) t);
		return null;
	}

	public ServletConfig getServletConfig() {
		return config;
	}

	public ServletContext getServletContext() {
		return context;
	}

	/**
	 * Paths without a leading '/' are relative to the path of the current page.
	 */
	private String resolvePath(String relativeUrlPath) {
		// Example: with servlet path "/shop/cart.jsp", "item.jsp" becomes "/shop/item.jsp"; inside
		// an include the included page's path is used as the base, and a base without any '/'
		// gives "/item.jsp".
		if (relativeUrlPath.startsWith("/") || !(request instanceof HttpServletRequest))
			return relativeUrlPath;
		HttpServletRequest hreq = (HttpServletRequest) request;
		String base = (String) hreq.getAttribute("javax.servlet.include.servlet_path");
		if (base == null)
			base = hreq.getServletPath();
		int slash = base.lastIndexOf('/');
		return (slash >= 0 ? base.substring(0, slash + 1) : "/") + relativeUrlPath;
	}

	public void forward(String relativeUrlPath) throws ServletException, IOException {
		// Discards what the page buffered so that only the forwarded resource's output is sent.
		out.clearBuffer();
		RequestDispatcher rd = context.getRequestDispatcher(resolvePath(relativeUrlPath));
		if (rd == null)
			throw new ServletException("No resource " + relativeUrlPath);
		rd.forward(request, response);
	}

	public void include(String relativeUrlPath) throws ServletException, IOException {
		include(relativeUrlPath, true);
	}

	/**
	 * The page's buffered output is flushed first so it comes before the included output.
	 */
	public void include(String relativeUrlPath, boolean flush) throws ServletException, IOException {
		if (flush)
			out.flush();
		RequestDispatcher rd = context.getRequestDispatcher(resolvePath(relativeUrlPath));
		if (rd == null)
			throw new ServletException("No resource " + relativeUrlPath);
		// The wrapper makes the included resource write through the page's current out, so its
		// output stays in order with the page's even inside a body content.
		rd.include(request, new IncludeResponse((HttpServletResponse) response, out));
	}

	public void handlePageException(Exception e) throws ServletException, IOException {
		handlePageException((Throwable) e);
	}

	/**
	 * With an error page the exception is handed to it; otherwise it is thrown on.
	 */
	public void handlePageException(Throwable t) throws ServletException, IOException {
		if (t == null)
			throw new NullPointerException("null Throwable");
		// An empty error page URL counts as none.
		if (errorPageURL != null && errorPageURL.length() > 0) {
			request.setAttribute(EXCEPTION, t);
			request.setAttribute("javax.servlet.error.exception", t);
			// These are the request attributes the servlet specification defines for error pages,
			// with status 500.
			request.setAttribute("javax.servlet.error.status_code", new Integer(500));
			if (request instanceof HttpServletRequest) {
				request.setAttribute("javax.servlet.error.request_uri", ((HttpServletRequest) request).getRequestURI());
			}
			request.setAttribute("javax.servlet.error.servlet_name", config.getServletName());
			// A committed response can no longer be forwarded, so the error page is appended to
			// what was already sent.
			if (response.isCommitted())
				include(errorPageURL);
			else
				forward(errorPageURL);
			return;
		}
		// Exceptions the method may declare or that are unchecked are thrown as they are; any
		// other checked Throwable, such as an SQLException, is wrapped as the cause of a
		// ServletException.
		if (t instanceof IOException)
			throw (IOException) t;
		if (t instanceof ServletException)
			throw (ServletException) t;
		if (t instanceof RuntimeException)
			throw (RuntimeException) t;
		if (t instanceof Error)
			throw (Error) t;
		throw new ServletException(t);
	}

	// ---- attributes ----------

	public void setAttribute(String name, Object value) {
		setAttribute(name, value, PAGE_SCOPE);
	}

	public void setAttribute(String name, Object value, int scope) {
		if (name == null)
			throw new NullPointerException("name is null");
		// A null value removes the attribute from that scope instead of storing null.
		if (value == null) {
			removeAttribute(name, scope);
			return;
		}
		switch (scope) {
		case PAGE_SCOPE:
			pageAttributes.put(name, value);
			break;
		case REQUEST_SCOPE:
			request.setAttribute(name, value);
			break;
		case SESSION_SCOPE:
			// Session scope needs an existing session; getSession does not create one, so a page
			// without a session throws here.
			if (getSession() == null)
				throw new IllegalStateException("No session");
			session.setAttribute(name, value);
			break;
		case APPLICATION_SCOPE:
			context.setAttribute(name, value);
			break;
		default:
			throw new IllegalArgumentException("Invalid scope " + scope);
		}
	}

	public Object getAttribute(String name) {
		return getAttribute(name, PAGE_SCOPE);
	}

	public Object getAttribute(String name, int scope) {
		if (name == null)
			throw new NullPointerException("name is null");
		switch (scope) {
		case PAGE_SCOPE:
			return pageAttributes.get(name);
		case REQUEST_SCOPE:
			return request.getAttribute(name);
		case SESSION_SCOPE:
			if (getSession() == null)
				throw new IllegalStateException("No session");
			return session.getAttribute(name);
		case APPLICATION_SCOPE:
			return context.getAttribute(name);
		default:
			throw new IllegalArgumentException("Invalid scope " + scope);
		}
	}

	/**
	 * Looks in page, request, session and application scope, in that order.
	 */
	public Object findAttribute(String name) {
		if (name == null)
			throw new NullPointerException("name is null");
		// The first non-null value wins: a name set in both request and session scope returns the
		// request's value.
		Object o = pageAttributes.get(name);
		if (o != null)
			return o;
		o = request.getAttribute(name);
		if (o != null)
			return o;
		if (getSession() != null) {
			try {
				o = session.getAttribute(name);
			}
			catch (IllegalStateException invalidated) {
				o = null;
			}
			if (o != null)
				return o;
		}
		return context.getAttribute(name);
	}

	public void removeAttribute(String name) {
		if (name == null)
			throw new NullPointerException("name is null");
		// Removes the name from all four scopes, skipping the session scope when there is no
		// session.
		pageAttributes.remove(name);
		request.removeAttribute(name);
		if (getSession() != null) {
			try {
				session.removeAttribute(name);
			}
			catch (IllegalStateException invalidated) {
			}
		}
		context.removeAttribute(name);
	}

	public void removeAttribute(String name, int scope) {
		if (name == null)
			throw new NullPointerException("name is null");
		switch (scope) {
		case PAGE_SCOPE:
			pageAttributes.remove(name);
			break;
		case REQUEST_SCOPE:
			request.removeAttribute(name);
			break;
		case SESSION_SCOPE:
			if (getSession() == null)
				throw new IllegalStateException("No session");
			session.removeAttribute(name);
			break;
		case APPLICATION_SCOPE:
			context.removeAttribute(name);
			break;
		default:
			throw new IllegalArgumentException("Invalid scope " + scope);
		}
	}

	public int getAttributesScope(String name) {
		if (name == null)
			throw new NullPointerException("name is null");
		if (pageAttributes.get(name) != null)
			return PAGE_SCOPE;
		if (request.getAttribute(name) != null)
			return REQUEST_SCOPE;
		if (getSession() != null && session.getAttribute(name) != null)
			return SESSION_SCOPE;
		if (context.getAttribute(name) != null)
			return APPLICATION_SCOPE;
		// None of the four scope constants is 0, so 0 tells the caller the name was found in no
		// scope.
		return 0;
	}

	public Enumeration getAttributeNamesInScope(int scope) {
		switch (scope) {
		case PAGE_SCOPE:
			return pageAttributes.keys();
		case REQUEST_SCOPE:
			return request.getAttributeNames();
		case SESSION_SCOPE:
			if (getSession() == null)
				throw new IllegalStateException("No session");
			return session.getAttributeNames();
		case APPLICATION_SCOPE:
			return context.getAttributeNames();
		default:
			throw new IllegalArgumentException("Invalid scope " + scope);
		}
	}

	// ---- output ----------

	public JspWriter getOut() {
		return out;
	}

	public BodyContent pushBody() {
		// With no writer given, pushBody returns a BodyContentImpl, so the cast always holds.
		return (BodyContent) pushBody(null);
	}

	/**
	 * Output goes to a new body content until popBody; with a writer given, the body content
	 * passes its output to that writer.
	 */
	public JspWriter pushBody(Writer writer) {
		// Example: base writer, then two pushes leave the stack holding the base writer and the
		// first body; two pops restore the base writer.
		writers.push(out);
		BodyContentImpl body = new BodyContentImpl(out, writer);
		out = body;
		// Keeping the OUT attribute in step lets lookups of "out" see the writer currently in use.
		pageAttributes.put(OUT, out);
		return body;
	}

	public JspWriter popBody() {
		// Popping an empty stack throws EmptyStackException, so each popBody must match an earlier
		// pushBody.
		out = (JspWriter) writers.pop();
		pageAttributes.put(OUT, out);
		return out;
	}

	// ---- expression language ----------

	public ExpressionEvaluator getExpressionEvaluator() {
		if (evaluator == null)
			evaluator = new ExpressionEvaluatorImpl(this);
		return evaluator;
	}

	public VariableResolver getVariableResolver() {
		// The page context is its own variable resolver, answering through resolveVariable.
		return this;
	}

	/**
	 * Resolves the implicit objects of the expression language, and any other name as a scoped
	 * attribute.
	 */
	public Object resolveVariable(String name) throws ELException {
		if ("pageContext".equals(name))
			return this;
		// A ScopeMap is a live view: get and put go straight to the scope's attributes.
		if ("pageScope".equals(name))
			return new ScopeMap(PAGE_SCOPE);
		if ("requestScope".equals(name))
			return new ScopeMap(REQUEST_SCOPE);
		if ("sessionScope".equals(name))
			return getSession() == null ? Collections.EMPTY_MAP : new ScopeMap(SESSION_SCOPE);
		if ("applicationScope".equals(name))
			return new ScopeMap(APPLICATION_SCOPE);
		if ("param".equals(name) || "paramValues".equals(name)) {
			HashMap m = new HashMap();
			for (Enumeration e = request.getParameterNames(); e.hasMoreElements();) {
				String p = (String) e.nextElement();
				// param maps each name to its first value, paramValues to the array of all its
				// values.
				m.put(p, "param".equals(name) ? (Object) request.getParameter(p) : request.getParameterValues(p));
			}
			return m;
		}
		if ("header".equals(name) || "headerValues".equals(name)) {
			HashMap m = new HashMap();
			if (request instanceof HttpServletRequest) {
				HttpServletRequest hreq = (HttpServletRequest) request;
				for (Enumeration e = hreq.getHeaderNames(); e.hasMoreElements();) {
					String h = (String) e.nextElement();
					if ("header".equals(name)) {
						m.put(h, hreq.getHeader(h));
					}
					else {
						ArrayList values = new ArrayList();
						for (Enumeration v = hreq.getHeaders(h); v.hasMoreElements();)
							values.add(v.nextElement());
						m.put(h, values.toArray(new String[values.size()]));
					}
				}
			}
			return m;
		}
		if ("cookie".equals(name)) {
			HashMap m = new HashMap();
			if (request instanceof HttpServletRequest) {
				Cookie[] cookies = ((HttpServletRequest) request).getCookies();
				for (int i = 0; cookies != null && i < cookies.length; i++) {
					// Only the first cookie of each name is kept, so for duplicate names the
					// earliest in the request's array wins.
					if (!m.containsKey(cookies[i].getName()))
						m.put(cookies[i].getName(), cookies[i]);
				}
			}
			return m;
		}
		if ("initParam".equals(name)) {
			HashMap m = new HashMap();
			for (Enumeration e = context.getInitParameterNames(); e.hasMoreElements();) {
				String p = (String) e.nextElement();
				m.put(p, context.getInitParameter(p));
			}
			return m;
		}
		// Any other name is looked up across all scopes; null when no scope has it.
		return findAttribute(name);
	}

	/**
	 * The attributes of one scope seen as a map.
	 */
	class ScopeMap extends java.util.AbstractMap {
		final int scope;

		ScopeMap(int scope) {
			this.scope = scope;
		}

		public Object get(Object key) {
			return getAttribute((String) key, scope);
		}

		public Object put(Object key, Object value) {
			// The previous value is returned; a null value removes the attribute through
			// setAttribute.
			Object old = getAttribute((String) key, scope);
			setAttribute((String) key, value, scope);
			return old;
		}

		public java.util.Set entrySet() {
			// The entry set is a copy taken now; changes to it do not reach the scope, and
			// AbstractMap methods such as size and containsKey work on this copy.
			HashMap m = new HashMap();
			for (Enumeration e = getAttributeNamesInScope(scope); e.hasMoreElements();) {
				String n = (String) e.nextElement();
				m.put(n, getAttribute(n, scope));
			}
			return m.entrySet();
		}
	}

	/**
	 * The response an included resource writes to: its writer is the including page's output.
	 */
	static class IncludeResponse extends javax.servlet.http.HttpServletResponseWrapper {
		final java.io.PrintWriter writer;

		IncludeResponse(HttpServletResponse response, final JspWriter out) {
			super(response);
			// Characters written to this PrintWriter reach the including page's writer, not the
			// wrapped response's own writer.
			writer = new java.io.PrintWriter(out);
		}

		public java.io.PrintWriter getWriter() {
			return writer;
		}
	}

	/**
	 * Body content of a tag: an unbounded buffer that the tag reads or writes out.
	 */
	static class BodyContentImpl extends BodyContent {
		/**
		 * The buffer starts at 512 characters and grows in ensure: with count 500, writing 100
		 * grows it to max(1024, 600) = 1024.
		 */
		char[] buf = new char[512];
		int count = 0;
		Writer target;

		BodyContentImpl(JspWriter enclosing, Writer target) {
			super(enclosing);
			this.target = target;
		}

		private void ensure(int n) {
			if (count + n > buf.length) {
				char[] nb = new char[Math.max(buf.length * 2, count + n)];
				System.arraycopy(buf, 0, nb, 0, count);
				buf = nb;
			}
		}

		public void write(char[] cbuf, int off, int len) throws IOException {
			// With a target, text passes straight through and the buffer stays empty, so getString
			// then returns an empty string.
			if (target != null) {
				target.write(cbuf, off, len);
				return;
			}
			ensure(len);
			System.arraycopy(cbuf, off, buf, count, len);
			count += len;
		}

		public void write(int c) throws IOException {
			write(new char[] { (char) c }, 0, 1);
		}

		public void write(String s, int off, int len) throws IOException {
			write(s.toCharArray(), off, len);
		}

		public void newLine() throws IOException {
			write(System.getProperty("line.separator"));
		}

		public void print(boolean b) throws IOException {
			write(String.valueOf(b));
		}

		public void print(char c) throws IOException {
			write(c);
		}

		public void print(int i) throws IOException {
			write(String.valueOf(i));
		}

		public void print(long l) throws IOException {
			write(String.valueOf(l));
		}

		public void print(float f) throws IOException {
			write(String.valueOf(f));
		}

		public void print(double dd) throws IOException {
			write(String.valueOf(dd));
		}

		public void print(char[] s) throws IOException {
			write(s);
		}

		public void print(String s) throws IOException {
			// A null string prints as "null", as a JspWriter does.
			write(s == null ? "null" : s);
		}

		public void print(Object obj) throws IOException {
			write(String.valueOf(obj));
		}

		public void println() throws IOException {
			newLine();
		}

		public void println(boolean x) throws IOException {
			print(x);
			newLine();
		}

		public void println(char x) throws IOException {
			print(x);
			newLine();
		}

		public void println(int x) throws IOException {
			print(x);
			newLine();
		}

		public void println(long x) throws IOException {
			print(x);
			newLine();
		}

		public void println(float x) throws IOException {
			print(x);
			newLine();
		}

		public void println(double x) throws IOException {
			print(x);
			newLine();
		}

		public void println(char[] x) throws IOException {
			print(x);
			newLine();
		}

		public void println(String x) throws IOException {
			print(x);
			newLine();
		}

		public void println(Object x) throws IOException {
			print(x);
			newLine();
		}

		public void clear() throws IOException {
			// Clearing only resets count; since this buffer is never flushed, clear never meets an
			// already flushed buffer.
			count = 0;
		}

		public void clearBuffer() throws IOException {
			count = 0;
		}

		public void close() throws IOException {
			// Closing only flushes the target; the buffered text stays readable.
			if (target != null)
				target.flush();
		}

		public int getRemaining() {
			// The buffer is unbounded, so there is no fixed remaining space to report.
			return 0;
		}

		public Reader getReader() {
			return new CharArrayReader(buf, 0, count);
		}

		public String getString() {
			return new String(buf, 0, count);
		}

		public void writeOut(Writer out) throws IOException {
			// Copies the buffered text to the writer without clearing it; a tag that writes out
			// twice sends it twice.
			out.write(buf, 0, count);
		}

		public void clearBody() {
			count = 0;
		}
	}
}
