/*
 * Base for HTTP and AJP connection handlers. Subclasses supply the protocol-specific parts:
 * framing chunks, reading requests and writing response headers. connectionEstablished fetches a
 * per-thread ConnectionContext and resets it. It binds the socket, tunes its buffers and then
 * calls processRequest until that returns false, closing the socket however the loop ends.
 * Handlers are registered per context-root prefix, either in a table for one virtual host or in a
 * default table when no vhost is given. The request-processing code looks them up with
 * getHTTPHandler and can also use the access log, welcome page and session-ID helpers here.
 */
package com.obnefen.eas.http;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.SSLSession;

import org.apache.log4j.Category;

/**
 * Handles incoming connections for the specified prefixes. The
 * prefix for a given request determines which HTTP handler will be activated.
 */
abstract class EndpointHandler implements com.obnefen.eas.api.k.b {
	static final Category log = Category.getInstance(EndpointHandler.class);
	/**
	 * Separate log category for writeAccessLog; when its info level is off, no entry is built.
	 */
	static final Category accesslog = Category.getInstance("AccessLog");
	/**
	 * Holds one ConnectionContext per worker thread, so a context and its stream buffers are
	 * reused by every connection that thread serves.
	 */
	static ThreadLocal connectionContextThreadLocal = new ThreadLocal();
	/**
	 * Maps a virtual host name to its own prefix table; prefixes registered with a null vhost go
	 * to defaultMap instead.
	 */
	private Map vhost2urlMap = new HashMap();
	private com.obnefen.util.g defaultMap = new com.obnefen.util.g();
	static String serverVersion = com.obnefen.eas.util.Util.getVersion();
	static String startDate = new Date().toString();

	/**
	 * Write chunk prolog.
	 */
	abstract int writeChunkProlog(byte[] buf, int offset, int bufEnd, boolean direct);

	/**
	 * Write chunk epilog.
	 *
	 * @param buf temp buffer to be used by the routine
	 */
	abstract int writeChunkEpilog(byte[] buf, int offset, int bufEnd, boolean write, boolean direct);

	/**
	 * Return maximum size of chunk prolog.
	 */
	abstract int maxChunkProlog();

	/**
	 * Return maximum size of chunk epilog.
	 */
	abstract int maxChunkEpilog();

	/**
	 * Return the length of the chunk prolog.
	 */
	abstract int getChunkPrologLength(byte[] buf, int start, int end);

	/**
	 * Read and process a chunk prolog.
	 */
	abstract int readChunkProlog(byte[] buf, int start, int length,
	                             int maxLength, ConnectionContext connectionContext);

	/**
	 * Return the length of the chunk epilog.
	 */
	abstract int getChunkEpilogLength();

	/**
	 * Send HTTP/AJP response header (with status code and associated headers) to
	 * the client.
	 */
	abstract void writeResponseHeader(ResponseOutputStream os,
	                                  ConnectionContext connectionContext) throws
	    IOException;

	/**
	 * Add HTTP handler for the specified prefix. If vhost is null, the
	 * handler is added to the default map.
	 */
	public void addHTTPHandler(String prefix, String vhost, com.obnefen.eas.api.f.a tec)
	    throws com.obnefen.eas.api.service.d {
		// Duplicates are checked per table, so the same prefix may exist both in the default table
		// and under a vhost.
		com.obnefen.util.g urlMap = getOrCreateURLMap(vhost);
		if (urlMap.containsKey(prefix)) {
			if (vhost == null)
				throw new com.obnefen.eas.api.service.d("Duplicate context root" + " \"" + prefix + "\"");
			else {
				throw new com.obnefen.eas.api.service.d("Duplicate context root"
				    + " \"" + prefix + "\""
				    + " for vhost " + "\"" + vhost + "\""
				);
			}
		}
		if (log.isDebugEnabled())
			log.debug("Adding HTTP handler, prefix: " + prefix
			    + ", vhost: " + vhost
			    + " -> " + tec
			    + ", this: " + this
			);
		urlMap.put(prefix, tec);
	}

	/**
	 * Remove HTTP handler for the specified prefix.
	 */
	public void removeHTTPHandler(String prefix, String vhost) {
		if (log.isDebugEnabled())
			log.debug("Removing HTTP handler, prefix: " + prefix
			    + ", vhost: " + vhost
			    + " -> " + getHTTPHandler(prefix, vhost));
		// An unregistered prefix only produces an error log entry, not an exception.
		if (getURLMap(vhost).remove(prefix) == null) {
			log.error("Could not remove prefix" + " \"" + prefix + "\"" + ", vhost" +
			          " \"" + vhost + "\"" + " on " + this
			);
			log.debug("map elements for vhost" + " \"" + vhost + "\": "
			    + getURLMap(vhost).toString());
		}
	}

	private com.obnefen.util.g getURLMap(String vhost) {
		if (vhost == null)
			return defaultMap;
		else
			return (com.obnefen.util.g) vhost2urlMap.get(vhost);
	}

	private com.obnefen.util.g getOrCreateURLMap(String vhost) {
		if (vhost == null)
			return defaultMap;
		else {
			com.obnefen.util.g urlMap = getURLMap(vhost);
			if (urlMap == null) {
				urlMap = new com.obnefen.util.g();
				vhost2urlMap.put(vhost, urlMap);
			}
			return urlMap;
		}
	}

	/**
	 * Return HTTP-handler for given prefix or null if no handler was found.
	 */
	com.obnefen.eas.api.f.a getHTTPHandler(String prefix, String vhost) {
		// An unknown vhost falls back to the default table, but a known vhost without the prefix
		// returns null without consulting the default table.
		com.obnefen.util.g urlMap = getURLMap(vhost);
		if (urlMap == null) {
			urlMap = defaultMap;
		}
		if (log.isDebugEnabled())
			log.debug("urlmap for vhost:" + vhost + " =\n" + urlMap.toString());
		return (com.obnefen.eas.api.f.a) urlMap.get(prefix);
	}

	/**
	 * Return number of HTTP handlers.
	 */
	int count() {
		// Sums every vhost table plus the default table: vhosts holding 1 and 2 prefixes plus 3
		// defaults give 6.
		int c = 0;
		for (Iterator i = vhost2urlMap.values().iterator(); i.hasNext(); )
			c += ((com.obnefen.util.g) i.next()).size();
		c += defaultMap.size();
		return c;
	}

	/**
	 * Return connection context for request.
	 */
	ConnectionContext getConnectionContext() {
		ConnectionContext connectionContext;
		connectionContext = (ConnectionContext) connectionContextThreadLocal.get();
		if (connectionContext == null) {
			connectionContext = new ConnectionContext();
			connectionContextThreadLocal.set(connectionContext);
		}
		// Set on every call, because one thread may serve connections for different handlers, and
		// the output stream's init needs this handler's maxChunkProlog.
		connectionContext.setEndpointHandler(this);
		return connectionContext;
	}

	/**
	 * Process next http/ajp request.
	 */
	abstract boolean processRequest(ConnectionContext connectionContext) throws
	    java.io.IOException;

	/**
	 * Serve HTTP/AJP connection.
	 */
	public void connectionEstablished(Socket socket, com.obnefen.eas.api.k.a endpoint) {
		try {
			ConnectionContext connectionContext = getConnectionContext();
			// Must come after getConnectionContext has set the handler, and before setSocket binds
			// the socket's streams.
			connectionContext.init();
			connectionContext.setSocket(socket);
			connectionContext.setEndpoint(endpoint);
			if (log.isDebugEnabled()) {
				log.debug("SO_RCVBUF: " + socket.getReceiveBufferSize()
				    + ", SO_SNDBUF; " + socket.getSendBufferSize()
				    + ", TCP_NODELAY: " + socket.getTcpNoDelay());
			}
			// Set after the debug log, so the log shows the sizes the socket had on arrival.
			socket.setReceiveBufferSize(16376 + 8);
			socket.setSendBufferSize(16376 + 8);
			// Don't wait for ACK packets when sending to browser
			socket.setTcpNoDelay(true);
			// Counted only while debug logging is on, so the totals below are meaningful only
			// then.
			int i = 0;
			/**
			 * Loop processing HTTP requests until they are done.
			 */
			while (processRequest(connectionContext)) {
				if (log.isDebugEnabled()) {
					i++;
					log.debug("Request " + i + " processed succesfully");
				}
			}
			if (log.isDebugEnabled()) {
				log.debug("Done processing connection - processed " + (i + 1) + " request(s)");
			}

		}
		catch (SocketException ex) {
			// Socket errors are reported only at debug level; other IOExceptions log just their
			// message, and any other exception logs its stack trace.
			if (log.isDebugEnabled()) {
				log.debug("SocketException on endpoint " + endpoint + ": "
				    + ex.getMessage(), ex);
			}
		}
		catch (IOException ex) {
			log.error("IOException:" + ex.getMessage());
		}
		catch (Exception ex) {
			log.error("Exception occurred", ex);
		}
		finally {
			// Runs whichever way the request loop ended; a failure to close is logged rather than
			// thrown.
			if (socket != null) {
				try {
					if (log.isDebugEnabled())
						log.debug("Closing socket on endpoint " + endpoint);
					socket.close();
				}
				catch (IOException ex) {
					log.error("Error closing socket", ex);
				}
			}
		}
	}

	/**
	 * Generate welcome page.
	 */
	void sendWelcomePage(com.obnefen.eas.api.f.c response) {
		// Any failure while writing the page is logged and swallowed, so the caller never sees it.
		try {
			response.setContentType("text/html");
			response.addHeader("Cache-Control", "max-age=1");
			PrintWriter w = response.getWriter();
			w.println("<HTML><BODY bgcolor=\"white\">");
			w.println("<pre><h1>Acme T4 " + serverVersion + "</h1>\n");
			w.println("If you are reading this, the server is up and running.<br><br><hr>");
			w.println("This page will not appear if a web application has been deployed with context root \"/\"");
			w.println("started     : " + startDate);
			w.println("current time: " + new Date() + "\n");
			w.println("Copyright &copy; " + com.obnefen.eas.util.Util.getCopyrightFrom()
			    + "-" + com.obnefen.eas.util.Util.getCopyrightTo() + " by Acme Software, "
			    + "<a href=\"http://www.acme.example\">www.acme.example"
			    + "</a>");
			w.println("</pre></BODY></HTML>");
			w.close();
		}
		catch (Exception ex) {
			log.error("generateRootResourceErrorPage", ex);
		}
	}

	/**
	 * Write an access log entry.
	 * <p>
	 * Log file entry:<br>
	 * <code>
	 * host principal user date request status length
	 * </code>
	 * <br>
	 */
	protected void writeAccessLog(
	    HttpRequest request,
	    d response,
	    Socket socket, ResponseOutputStream os) {
		if (!accesslog.isInfoEnabled())
			return;
		// The principal falls back to "-" when there is no authentication info or its name is null
		// or empty.
		com.obnefen.eas.security.a_2 ai = com.obnefen.eas.security.SecurityContext.getAuthenticationInfo();
		String principal = "";
		if (ai != null) {
			if (ai.getPrincipalName() != null)
				principal = ai.getPrincipalName();
		}
		if (principal.length() == 0)
			principal = "-";
		String user = "-";
		if (request.getRemoteUser() != null)
			user = request.getRemoteUser();
		// The logged request target carries the query string, for example "/a?x=1".
		String s = request.getRequestURI();
		if (request.getQueryString() != null)
			s = s + "?" + request.getQueryString();
		String host = socket.getInetAddress().getHostAddress();
		// The initial capacity is only an estimate of the line length, to limit reallocation while
		// appending.
		StringBuffer sb = new StringBuffer(
		    host.length() + 1 +
		    principal.length() + 1 +
		    user.length() + 2 +
		    20 + 5 + 5 +
		    1 + 8 + 2 +
		    3 + 1 + 6 +
		    10);
		// Produces a line like: host principal user [date tz] "GET /a?x=1 HTTP/1.1" 200 512.
		sb.append(host);
		sb.append(" ");
		sb.append(principal);
		sb.append(" ");
		sb.append(user);
		sb.append(" [");
		sb.append(response.getAccessLogDate());
		sb.append(" ");
		sb.append(response.getTimezone());
		sb.append("] \"");
		sb.append(request.getMethod());
		sb.append(" ");
		sb.append(s);
		sb.append(" ");
		sb.append(request.getProtocol());
		sb.append("\" ");
		sb.append(response.getStatusCode());
		sb.append(" ");
		// The output stream reports -1 here when it never learned a content length.
		sb.append(os.getContentLength());
		accesslog.info(sb);
	}

	/**
	 * Describe an SSL session.
	 */
	private String logSSLSession(SSLSession s) {
		StringBuffer sb = new StringBuffer();

		// A certificate that cannot be encoded ends the description with the exception message
		// instead of the remaining fields.
		try {
			sb.append("getCipherSuite: " + s.getCipherSuite() + "\n");
			sb.append("getCreationTime: " + s.getCreationTime() + "\n");
			sb.append("getId: " + s.getId() + "\n");
			Certificate[] cc = s.getLocalCertificates();
			sb.append("certificates:\n");
			if (cc != null) {
				for (int i = 0; i < cc.length; i++) {
					Certificate c = cc[i];
					sb.append("               " + c.getType() + ": " + c.getEncoded() + ": "
					    + c.getPublicKey().toString() + "\n");
				}
			}
			sb.append("getPeerHost: " + s.getPeerHost() + "\n");
			sb.append("getProtocol: " + s.getProtocol() + "\n");
		}
		catch (CertificateEncodingException ex) {
			sb.append("CertificateEncodingException: " + ex.getMessage());
		}

		return sb.toString();
	}

	/**
	 * The marker includes the leading semicolon, which extractSessionFromUrl skips before taking
	 * the ID.
	 */
	final static String JSESSIONID = ";jsessionid=";

	/**
	 * Extract session ID from URL.
	 */
	protected void extractSessionFromUrl(HttpRequest request) {
		// For example, "/app/page;jsessionid=ABC" finds the marker at index 9.
		int fromIndex = request.getRequestURI().indexOf(JSESSIONID);
		if (fromIndex != -1) {
			String s = request.getRequestURI();
			// Keeps the path before the marker, here "/app/page", and appends the query string
			// back to it.
			String uri = s.substring(0, fromIndex);
			if (request.getQueryString() != null)
				uri = uri + "?" + request.getQueryString();
			request.setRequestURI(uri);
			// Skipping the semicolon leaves "jsessionid=ABC"; starting at marker length minus one
			// (11) then yields "ABC". Everything after the marker becomes the session ID.
			s = s.substring(fromIndex + 1, s.length());
			String jsessionid = s.substring(JSESSIONID.length() - 1, s.length());
			request.setSessionId(jsessionid);
			if (log.isDebugEnabled())
				log.debug("SessionId is extracted from URL");
		}
	}

}
