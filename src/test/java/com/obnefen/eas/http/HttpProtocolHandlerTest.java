/*
 * setUp registers one handler under the context root /app and runs an accept loop on a daemon
 * thread. The loop passes every connection on a loopback socket with a system-chosen port to the
 * protocol handler. tearDown closes the server socket, which ends the loop. send writes a raw
 * request, reads until the server closes the connection, and returns the bytes as ISO-8859-1 text.
 * The handler echoes the URI and parameter q, answers /missing with 404, and pads /big so its
 * response goes out chunked.
 */
package com.obnefen.eas.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import junit.framework.TestCase;

/**
 * The HTTP endpoint handler serves requests read from a socket to the handler registered for
 * the context root, and writes status line, headers and body back.
 */
public class HttpProtocolHandlerTest extends TestCase {

	ServerSocket serverSocket;
	HttpProtocolHandler handler;

	protected void setUp() throws Exception {
		handler = new HttpProtocolHandler("localhost");
		handler.addHTTPHandler("/app", null, new com.obnefen.eas.api.f.a() {
			public void service(com.obnefen.eas.api.f.b request, com.obnefen.eas.api.f.c response) throws IOException {
				// Paths are matched with endsWith, so any request under /app that ends in /missing
				// gets the error page.
				if (request.getRequestURI().endsWith("/missing")) {
					response.sendError(404, "no such page");
					return;
				}
				response.setContentType("text/plain");
				StringBuffer sb = new StringBuffer("uri=" + request.getRequestURI() + " q=" + request.getParameter("q"));
				if (request.getRequestURI().endsWith("/big"))
					for (int i = 0; i < 2000; i++)
						sb.append("0123456789");
				response.getWriter().print(sb.toString());
			}

			public void beforeWriteResponseHeader() {
			}
		});
		serverSocket = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread() {
			public void run() {
				try {
					// accept throws once tearDown closes the socket, which ends the loop and the
					// thread.
					while (true)
						handler.connectionEstablished(serverSocket.accept(), new NullEndpoint());
				}
				catch (IOException closed) {
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	protected void tearDown() throws Exception {
		serverSocket.close();
	}

	String send(String request) throws IOException {
		Socket s = new Socket(InetAddress.getByName("127.0.0.1"), serverSocket.getLocalPort());
		try {
			// A ten-second read timeout stops a server that never closes from hanging the test.
			s.setSoTimeout(10000);
			OutputStream out = s.getOutputStream();
			out.write(request.getBytes("ISO-8859-1"));
			out.flush();
			InputStream in = s.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// Reads until end of stream, so each request must make the server close the
			// connection, through HTTP/1.0 or Connection: close.
			while ((n = in.read(buf)) > 0)
				bytes.write(buf, 0, n);
			return bytes.toString("ISO-8859-1");
		}
		finally {
			s.close();
		}
	}

	public void testServesRequestWithContentLength() throws Exception {
		String r = send("GET /app/page?q=1 HTTP/1.0\r\nHost: localhost\r\n\r\n");
		assertTrue(r, r.startsWith("HTTP/1.1 200 OK\r\n"));
		// The body "uri=/app/page q=1" is 17 characters long.
		assertTrue(r, r.indexOf("Content-Length: 17\r\n") != -1);
		assertTrue(r, r.endsWith("\r\n\r\nuri=/app/page q=1"));
	}

	public void testPostBodyParametersAndErrorPage() throws Exception {
		String r = send("POST /app/form HTTP/1.0\r\nContent-Type: application/x-www-form-urlencoded\r\n"
				+ "Content-Length: 7\r\n\r\nq=hello");
		assertTrue(r, r.endsWith("uri=/app/form q=hello"));
		r = send("GET /app/missing HTTP/1.0\r\n\r\n");
		assertTrue(r, r.startsWith("HTTP/1.1 404 Not Found\r\n"));
		assertTrue(r, r.indexOf("no such page") != -1);
	}

	public void testChunkedResponseAndKeepAlive() throws Exception {
		// Two requests on one connection: the first, HTTP/1.1 without Connection: close, keeps it
		// open for the second, which asks to close it.
		String r = send("GET /app/one HTTP/1.1\r\nHost: localhost\r\n\r\n"
				+ "GET /app/big HTTP/1.1\r\nHost: localhost\r\nConnection: close\r\n\r\n");
		// Searching from index 1 skips the first status line and finds the start of the second
		// response.
		int second = r.indexOf("HTTP/1.1 200 OK", 1);
		assertTrue(r, r.startsWith("HTTP/1.1 200 OK") && second != -1);
		assertTrue(r.substring(0, second), r.substring(0, second).endsWith("uri=/app/one q=null"));
		String big = r.substring(second);
		assertTrue(big, big.indexOf("Transfer-Encoding: chunked\r\n") != -1);
		// A chunked body ends with the last data, then a final chunk of size zero, given here as
		// 00000, and an empty trailer.
		assertTrue(big, big.endsWith("0123456789\r\n00000\r\n\r\n"));
	}
}
