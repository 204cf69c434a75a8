/*
 * Handles HTTP requests on one connection and writes the matching response framing. processRequest
 * resets the request, response and streams held by the ConnectionContext, reads the request line
 * and headers through parseRequestHeader, works out the server name and port, and then passes the
 * request to the handler from getHTTPHandler, or else sends a welcome page or a 404. It returns
 * true only when the connection may carry another request. writeResponseHeader writes the status
 * line, body framing, cookies and user headers in that order. The chunk methods write and read the
 * hex size line and the CRLF trailer around chunked body segments inside a byte buffer.
 */
package com.obnefen.eas.http;

import com.obnefen.eas.util.Util;
import com.obnefen.util.v;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLSocket;
import javax.security.cert.X509Certificate;
import javax.servlet.http.Cookie;

import org.apache.log4j.Category;

class HttpProtocolHandler extends EndpointHandler
{
	private static final Category log = Category.getInstance(HttpProtocolHandler.class);
	/**
	 * Size of the char buffer used for each request and header line; a longer line arrives in
	 * pieces, and a full buffer with no trailing newline is logged as a partial line.
	 */
	static final int MAX_HEADER_LINE = 16384;
	
	String defaultHost;
	
	HttpProtocolHandler(String defaultHost)
	{
		this.defaultHost = defaultHost;
	}

	public void connectionEstablished(Socket socket, com.obnefen.eas.api.k.a endpoint) 
	{
		try {
			// A 60 second read timeout; when it fires while waiting for the request line,
			// parseRequestHeader returns false and the request ends. A failure to set it is only
			// logged at debug level, and setup goes on.
			socket.setSoTimeout(60000);
		} 
		catch (SocketException e){ 
			if (log.isDebugEnabled()){
				log.debug("SocketException on endpoint " + endpoint + ": " + e.getMessage(), e);
			}
		}
		
		super.connectionEstablished(socket, endpoint);
	}

    boolean processRequest(ConnectionContext con) throws IOException
    {
		HttpRequest request  = con.getRequest();
		d response = con.getResponse();
		ChunkedInputStream in  = con.getServletInputStream();
		ResponseOutputStream out = con.getServletOutputStream();

		// The stream and the request and response objects are reset before anything is read, so
		// values from an earlier request on a kept-alive connection do not carry over.
		in.reopen();
		request.init();
		response.init();
		
		// During shutdown the client gets a 503 before any input is read, and false closes the
		// connection.
		if (HTTPKernlet.shuttingDown())
		{
			response.sendError(503);
			return false;
		}

		// False here means a read timeout or a closed stream before any request line arrived, so
		// no response is sent.
		if (!parseRequestHeader(in, request))
			return false;
	
		String uri = request.getRequestURI();
		if (request.getMethod() == null || uri == null)
		{
			response.sendError(404, "Cannot parse request");
			log.error("Cannot parse request");
			return false;
		}

		if (con.getEndpoint().isSecure()) 
		{
			request.setSecure(true);
			SSLSocket sock = (SSLSocket)con.getSocket();
			
			// Client certificates are fetched only when the socket asks for client authentication.
			// They are converted one by one into java.security.cert form and stored under the
			// servlet certificate attribute.
			if (sock.getWantClientAuth()) 
			{
				X509Certificate[] core = com.obnefen.eas.security.a.a.getPeerCertificate(sock);
				java.security.cert.X509Certificate[] servlcerts = 
					new java.security.cert.X509Certificate[core.length];

				for (int i = 0; i < core.length; i++)
					servlcerts[i] = com.obnefen.eas.security.a.a.convertX509Certificate(core[i]);

				request.setAttribute("javax.servlet.request.X509Certificate", servlcerts);
			}
		}

		int port = -1;
		String serverName = "";

		// Set up content length for reading the input body
		String sContentLength = request.getHeader("Content-Length");
		// A non-numeric value is mapped to -1 so that it fails the same check as a negative one.
		// For example, " 42 " is trimmed to 42, while "abc" gives -1 and a 400.
		if (sContentLength != null)
		{
			int contentLength;
			try
			{
				contentLength = Integer.parseInt(sContentLength.trim());
			}
			catch (NumberFormatException ex)
			{
				contentLength = -1;
			}

			if (contentLength < 0)
			{
				response.sendError(400, "Illegal Content-Length in http request");
				return false;
			}

			in.setContentLength(contentLength);
		}

		try 
		{
			if (isAbsoluteUri(uri)) 
			{
				try 
				{
					URI u = new URI(uri);
					port = u.getPort();
					serverName = u.getHost();
					String query = u.getRawQuery();
					if (query != null)
					{
						request.setQueryString(query);
					}
					uri = u.getRawPath();
					request.setRequestURI(uri);
				} 
				catch (URISyntaxException ex) 
				{
					response.sendError(400, "Illegal absolute uri in http request: \"" + uri + "\"");
					return false;
				}
			} 
			else 
			{
				serverName = request.getHeader("Host");

				if (serverName == null) 
				{
					if (request.isProtocol(1, 1)) 
					{
						// HTTP/1.1 requires a Host header
						response.sendError(400, "Host header must be supplied for HTTP version >= 1.1");
						return false;
					}
					else 
					{
						// Only requests older than HTTP/1.1 reach this point without a Host
						// header; they fall back to the system property and then to the host name
						// of the local socket address.
						serverName = System.getProperty("obnefen.local.host");
						
						if (serverName == null)
						{
							serverName = con.getSocket().getLocalAddress().getHostName();
						}
					}
				}
				
				// Splits the host at the colon. "example:8080" gives port 8080, and "example:"
				// keeps port -1 with name "example". "example:x" maps to -2, and 70000 is out of
				// range; both get a 400.
				int commaIndex = serverName.indexOf(":");
				if (commaIndex != -1) 
				{
					String sPort = serverName.substring(commaIndex + 1).trim();
					if (sPort.length() > 0)
					{
						try
						{
							port = Integer.parseInt(sPort);
						}
						catch (NumberFormatException ex)
						{
							port = -2;
						}

						if (port < 0 || port > 65535)
						{
							response.sendError(400, "Illegal port in Host header");
							return false;
						}
					}
					serverName = serverName.substring(0, commaIndex);
				}
			}

			// Did we get a port yet?
			if (port == -1) 
			{
				// Derive port from scheme
				String scheme = request.getScheme();
				// Port -1 is still set when neither an absolute URI nor the Host header gave one.
				// Known schemes get their standard port, and any other scheme uses the port the
				// socket is bound to locally.
				if ("ftp".equals(scheme)) {
					port = 21;
				} 
				else if ("https".equals(scheme)) {
					port = 443;
				} 
				else if ("http".equals(scheme)) {
					port = 80;
				} 
				else 
				{
					port = con.getSocket().getLocalPort();
				}
			}

			request.setServerPort(port);
			request.setServerName(serverName);

			// The handler is chosen by path and server name. It is stored on the connection even
			// when null.
			com.obnefen.eas.api.f.a hh = getHTTPHandler(uri, serverName);

			con.setHTTPHandler(hh);
			if (hh == null) 
			{
				// No handler found.
				if (log.isDebugEnabled()) {
					log.debug("No HTTP handler for uri \"" + uri + "\", serverName \"" + serverName + "\"");
				}

				// Send "default" HTTP page.
				if ("/".equals(uri) || "".equals(uri)) {
					// Only a bare "/" or an empty path gets the welcome page; every other
					// unmatched path gets a 404.
					sendWelcomePage(response);

				} else {
					response.sendError(404, "Unable to locate: " + uri);
				}
			} 
			else 
			{
				hh.service(request, response);
			}

		} 
		finally 
		{
			// Runs in finally, so the access log is written even if the handler throws. An
			// exception still propagates and skips the stream closing below.
			writeAccessLog(request, response, con.getSocket(), out);
		}
		
		// Closes the request body and response streams, then readies the output stream for the
		// next request on this connection.
		in.close();
		out.close();
		out.init();

		// Only HTTP/1.1 connections are kept alive, unless "Connection: close" was sent
		if (request.isProtocol(1, 1)) {
			// Keep-alive needs HTTP/1.1 and no Connection value equal to "close", compared without
			// regard to case. With no Connection header at all, the connection stays open.
			Object[] tokens = request.getHeaderMap().getAll("Connection");
			if (tokens == null)
				return true;

			for (int i = 0; i < tokens.length; i++) {
				if ("close".equalsIgnoreCase((String) tokens[i]))
					return false;
			}
			return true;
		} else {
			return false;
		}
	}
	
    /**
     * The prefix test is case-sensitive, so only lower-case "http:" and "https:" count as
     * absolute.
     */
    private boolean isAbsoluteUri(String uri) 
    {
        if (uri != null && (uri.startsWith("http:") || uri.startsWith("https:"))) 
        {
            return true;
        }

        return false;
    }

	/**
	 * Fills the request from the request line and the header block. It returns false only when the
	 * request line times out or the stream ends first; a timeout during the header lines is not
	 * caught here and propagates. Chunked framing is turned off while headers are read and turned
	 * on afterwards when needed.
	 */
	public boolean parseRequestHeader(ChunkedInputStream in, HttpRequest request) throws IOException 
	{
		char[] buffer = request.getHeaderLineBuffer(MAX_HEADER_LINE);

		int length;

		in.setChunkedMessage(false);

		/**
		 * parse first request line.
		 */
		while (true) {
			try {
				length = in.readLine(buffer, 0, buffer.length);
			} catch (SocketTimeoutException timeout) {
				log.debug("Read timed out", timeout);
				return false;
			}
			if (length == -1) {
				/** Stream closed, no request data */
				return false;
			}

			// Strips trailing CR and LF. Blank lines before the request line are skipped by
			// looping until a non-empty line appears.
			while (length > 0
					&& (buffer[length - 1] == '\n' || buffer[length - 1] == '\r')) 
			{
				--length;
			}

			// Is a non-empty command line there?
			if (length > 0) {
				// Yes.
				break;
			}
		}

		if (log.isDebugEnabled()) {
			log.debug("Parsing command: \"" + new String(buffer, 0, length) + "\"");
		}

		// The buffer now contains a non-empty, trimmed command line
		// Parse the request line
		// Find first ' '
		int p;
		int urlStart;

		// The method is everything before the first space.
		for (p = 0; p < length; p++) {
			if (buffer[p] == ' ') {
				request.setMethod(new String(buffer, 0, p));
				break;
			}
		}

		if (p != length) { // Not all of the command line has been
			// looked at

			// Find last ' '
			p++;

			urlStart = p;
			// Scans backwards for " HTTP/" followed by at least three more characters; the major
			// and minor versions are read as single digits. The loop does not stop at a match, so
			// the leftmost match is the one kept. For "GET /a b HTTP/1.1" the URI is "/a b" and
			// the protocol is 1.1.
			for (int i = length - 1; i >= p; i--) {
				if (i + 8 < length
						&& buffer[i] == ' ' && buffer[i + 1] == 'H'
						&& buffer[i + 2] == 'T' && buffer[i + 3] == 'T'
						&& buffer[i + 4] == 'P' && buffer[i + 5] == '/') {
					request.setRequestURI(new String(buffer, urlStart, i
							- urlStart));
					request.setProtocol(buffer[i + 6] - '0', buffer[i + 8]
							- '0');
				}

			}
		} else {
			// old style http request.
			urlStart = p;
			// With no space, the whole line is the method and the protocol is set to 1.1. Because
			// urlStart equals length here, the check below sets the URI to "". For example, "GET"
			// alone gives method "GET" and URI "".
			request.setMethod(new String(buffer, 0, length));
			request.setRequestURI(null);
			request.setProtocol(1, 1);
		}

		// When no protocol token matched, everything after the method becomes the URI, and this
		// method leaves the protocol unchanged.
		if (request.getRequestURI() == null) {
			request.setRequestURI(new String(buffer, urlStart, length
					- urlStart));
		}

		if (log.isDebugEnabled())
			log.debug("Method: " + request.getMethod() + ", uri: "
					+ request.getRequestURI() + ", protocol: "
					+ request.getProtocol());

		extractSessionFromUrl(request);

		/**
		 * header processing, continue to read header lines until we reach a
		 * blank line. When we reach a blank line, we have the entire header
		 * and can continue with the processing of the body.
		 */
		Map fields = request.getHeaderMap();
		String fieldName = null, value = null;
		boolean debug = log.isDebugEnabled();

		while (true) {
			length = in
					.readLine(buffer, 0, buffer.length);

			if (debug) {
				log.debug("Request header line: \""
						+ new String(buffer, 0, length).trim() + "\"");
			}

			// A length of 2 or less ends the header block. This covers "\r\n", a bare "\n" and -1
			// at end of stream.
			if (length <= 2)
				break;

			// A truncated line is still parsed, and the rest of it is read as the next line.
			if (length == MAX_HEADER_LINE && buffer[length - 1] != '\n') {
				log.error("value of MAX_HEADER_LINE too small ("
						+ MAX_HEADER_LINE
						+ "), got partial header line: \""
						+ new String(buffer, 0, length) + "\". " + "Method: "
						+ request.getMethod() + ", uri: "
						+ request.getRequestURI() + ", protocol: "
						+ request.getProtocol());
			}

			// Check for continuation line
			if (buffer[0] == ' ' || buffer[0] == '\t') {
				// This is a header line continuation. Append the
				// continuation to the previous header line.
				if (value == null) {
					// First header line is a continuation
					log.error("HTTP header continuation line, but no previous header line");
				} else {
					// we have a previous header to append to.
					// trim leading whitespace
					p = 0;
					// A folded line is trimmed on both sides before it is joined to the previous
					// value.
					while (p < length && ((buffer[p] == ' ') || (buffer[p] == '\t')))
						p++;

					// trim trailing whitespace
					while (length > p
							&& ((buffer[length - 1] == ' ')
									|| (buffer[length - 1] == '\t')
									|| (buffer[length - 1] == '\r') || (buffer[length - 1] == '\n')))
						--length;

					String elt = new String(buffer, p, length - p);

					// Joins with a single space and stores the result again under the last field
					// name. For example, "X: a" followed by "   b  " gives "a b".
					value = value + ' ' + elt;

					((com.obnefen.util.c) fields).set(fieldName, value);
				}
				continue;
			}

			// Splits at the first colon. The name is taken as is, without trimming, and a line
			// with no colon is dropped.
			p = 0;
			while (true) {
				if (p >= length) {
					break;
				}

				if (buffer[p] == ':') {
					fieldName = new String(buffer, 0, p);

					// trim leading whitespace from field value
					p++;

					while (p < length
							&& ((buffer[p] == ' ') || (buffer[p] == '\t')))
						p++;

					// trim trailing whitespace
					while (length > p
							&& ((buffer[length - 1] == ' ')
									|| (buffer[length - 1] == '\t')
									|| (buffer[length - 1] == '\r') || (buffer[length - 1] == '\n')))
						--length;

					value = new String(buffer, p, length - p);

					fields.put(fieldName, value);

					break;
				}
				p++;
			}

			continue;
		}

		/**
		 * Allow streams to take extra measures at end of headers.
		 */
		in.endOfHeader();

		/**
		 * Check for chunked message framing
		 */
		String transferEnc = (String) fields.get("Transfer-Encoding");
		// Only the exact, case-sensitive value "chunked" switches the input to chunked framing.
		if (transferEnc != null && "chunked".equals(transferEnc)) {
			in.setChunkedMessage(true);
		}

		return true;
	}

	/* -- Response handling ---------------------------------- */

	private String protocol = "HTTP/1.1 ";
    /**
     * Starts with CRLF so that it also ends the status line begun in writeResponseHeader.
     */
    private String serverVersion = "\r\nServer: Obnefen/" + Util.getVersion() + "\r\n";

	/**
	 * The status line always says HTTP/1.1, whatever version the request used. The header block
	 * ends with an empty line.
	 */
	void writeResponseHeader(ResponseOutputStream out, ConnectionContext con) throws IOException 
	{
        d response = con.getResponse();
        ResponseOutputStream cout = con.getServletOutputStream();

        // ==== Status line section.
        int statusCode = response.getStatusCode();

        out.print(protocol);
        out.print(Integer.toString(statusCode));
        out.print(" ");
        out.print(response.getStatusMessage());
        out.print(serverVersion);

        // ==== Content-type section.
        String contentType = response.getContentType();
        if (contentType != null && contentType.length() > 0) 
        {
            out.print("Content-Type: ");
            out.print(contentType);

            // A charset is added only when the encoding was changed and the content type does not
            // already name one.
            if (response.isCharacterEncodingChanged()) 
            {
                if (contentType.indexOf("charset") == -1) 
                {
                    out.print(";charset=");
                    out.print(response.getCharacterEncoding());
                }
            }

            out.print("\r\n");
        }

        // ==== Content-length section.
		// Responses MUST NOT include a body for the following cases.

		if (statusCode < 200 || statusCode  == 204 || statusCode == 304) 
		{
			// Statuses 1xx, 204 and 304 get neither a Content-Length nor a Transfer-Encoding
			// header; a body length or chunked mode set for them is only logged as a warning.
			int contentLength = cout.getContentLength();
			if (contentLength > 0)
			{
				log.warn("Responses with status " + statusCode + " must not have a body, " +
						"but contentlength of response is " + contentLength);
			}
			else if (cout.isChunkedMessage())
			{
				log.warn("Responses with status " + statusCode + " must not have a body, " +
						"but chunked encoding was selected");
			}
		} 
        else 
        {
            if (cout.isChunkedMessage())
            {
                if (log.isDebugEnabled())
                {
                    log.debug("Using chunked transfer-encoding");
                }

                out.print("Transfer-Encoding: chunked\r\n");
            }
            else 
            {
                // A content length of -1 means it is unknown, so no length header is written.
                if (cout.getContentLength() != -1)
                {
                    if (log.isDebugEnabled())
                    {
                        log
                                .debug("Emitting content length header: "
                                        + cout.getContentLength());
                    }
                    out.print("Content-Length: ");
                    out
                            .print(Integer.toString(cout
                                    .getContentLength()));
                    out.print("\r\n");
                }
                else if (log.isDebugEnabled())
                {
                    log
                            .debug("Unknown content-length and not using chunked transfer-encoding");
                }
            }
        }

        // ==== Cookie section.
        List cookies = response.getCookies();
        int numCookies = cookies.size();
        for (int k = 0; k < numCookies; k++) 
        {
            Cookie cookie = (Cookie)cookies.get(k);
            // Cookies marked secure are sent only over a secure endpoint.
            if (!cookie.getSecure() || con.getEndpoint().isSecure()) {
                out.print(HeaderUtil.toHeaderCookie(cookie, "Set-Cookie: "));
                out.print("\r\n");
            }
        }

        // ==== User defined header section.
        Map h = response.getHeaders();
        Iterator it = h.keySet().iterator();
        while (it.hasNext()) {
            String fieldName = (String)it.next();
            Object field = h.get(fieldName);

            // A list value is written as one header line per element, all with the same field
            // name.
            if (field instanceof ArrayList) {
                Iterator ai = ((ArrayList)field).iterator();
                while (ai.hasNext()) {
                    String line = (String) ai.next();
                    out.print(fieldName);
                    out.print(": ");
                    out.print(line);
                    out.print("\r\n");
                }
            } else {
                out.print(fieldName);
                out.print(": ");
                out.print((String) field);
                out.print("\r\n");
            }
        }

        // ==== Finish up.
        out.print("\r\n");
	}

	/**
	 * Five placeholder digits plus CRLF make 7 bytes. Only the length is used as a template; the
	 * digits are overwritten in place in the output buffer.
	 */
	static final byte[] CHUNK_PROLOG = "00000\r\n".getBytes();
	static final byte[] INTERMEDIATE_CHUNK_EPILOG = "\r\n".getBytes();
	/**
	 * Ends the current chunk with CRLF, then writes a zero-size chunk and the empty trailer line
	 * that close the message; at 11 bytes it sets MAX_CHUNK_EPILOG.
	 */
	static final byte[] LAST_CHUNK_EPILOG = "\r\n00000\r\n\r\n".getBytes();
	static final int MAX_CHUNK_EPILOG = Math.max(
			INTERMEDIATE_CHUNK_EPILOG.length, LAST_CHUNK_EPILOG.length);

	/**
	 * The caller must leave CHUNK_PROLOG.length free bytes before start. The chunk size (end minus
	 * start) is written as hex into the five digit places there.
	 */
	int writeChunkProlog(byte[] buf, int start, int end, boolean lastChunk) 
	{
		int prologStart = start - CHUNK_PROLOG.length;
		int chunkLength = end - start;

		HeaderUtil.toHexValue(buf, prologStart, CHUNK_PROLOG.length
				- 2, chunkLength);
		buf[CHUNK_PROLOG.length - 2] = (byte) '\r';
		buf[CHUNK_PROLOG.length - 1] = (byte) '\n';

		if (log.isDebugEnabled()) {
			log.debug("messageStart: " + start + ", bufStart: "
					+ prologStart + ", messageEnd: " + end + ", chunkLength: "
					+ chunkLength + " (hex: \""
					+ new String(buf, prologStart, CHUNK_PROLOG.length - 2)
					+ "\")");
		}

		return CHUNK_PROLOG.length;
	}

	int writeChunkEpilog(byte[] buf, int start, int end,
			boolean messageEnd, boolean lastChunk) {
		byte[] suffix;
		// The closing sequence is used only for a final chunk that holds data; an empty final
		// chunk gets just CRLF. The caller must leave up to maxChunkEpilog bytes free after end.
		if (messageEnd && start != end) {
			suffix = LAST_CHUNK_EPILOG;
		} else {
			suffix = INTERMEDIATE_CHUNK_EPILOG;
		}

		System.arraycopy(suffix, 0, buf, end, suffix.length);
		return suffix.length;
	}

	/**
	 * These two values tell callers how much room to reserve before and after each chunk's data.
	 */
	int maxChunkProlog() {
		return CHUNK_PROLOG.length;
	}

	int maxChunkEpilog() {
		return MAX_CHUNK_EPILOG;
	}

	/**
	 * Here end acts as a byte count from start. The method returns the offset just past the first
	 * CRLF, or -1 if no CRLF is found; for "1a\r\n..." it returns 4.
	 */
	int getChunkPrologLength(byte[] buf, int start, int end) {
		for (int i = 0; i < end - 1; i++) {
			if (buf[start + i] == '\r' && buf[start + i + 1] == '\n') {
				return i + 2;
			}
		}

		return -1;
	}

	int readChunkProlog(byte[] buf, int start, int prologEnd, int end,
			ConnectionContext con) {
		// Determine the length of the chunk.
		int k = 0;
		// Drops the CRLF, leaving only the size digits. For the prolog "1a\r\n", prologEnd goes
		// from 4 to 2 and the loop reads two characters right to left, shifting each one four bits
		// more than the last.
		prologEnd -= 2;

		for (int i = 0; i < prologEnd; i++) {
			int digit = v.charToInt((char) (buf[start + prologEnd
					- 1 - i]));
			k += digit << (i * 4);
		}

		return k;
	}

	/**
	 * Each incoming chunk's data is followed by exactly the two bytes CR LF.
	 */
	int getChunkEpilogLength() {
		return 2;
	}
}
