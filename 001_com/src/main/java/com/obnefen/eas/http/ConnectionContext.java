/*
 * Holds the per-connection state that request handling shares: the socket, the request and
 * response objects, and the input and output streams bound to the socket. EndpointHandler gives
 * each thread one instance and reuses it for later connections on that thread. For each connection
 * it calls init, then setSocket, then passes the context to processRequest. The response output
 * stream reads the endpoint handler and HTTP handler back from here.
 */
package com.obnefen.eas.http;

import java.io.IOException;
import java.net.Socket;

import org.apache.log4j.Category;

/**
 * This class holds the state for an active HTTP/AJP request.
 */
class ConnectionContext {
	static final Category log = Category.getInstance(ConnectionContext.class);
	private Socket socket;
	private HttpRequest request;
	private d response;
	private ChunkedInputStream servletInputStream = new ChunkedInputStream(this);
	private ResponseOutputStream servletOutputStream = new ResponseOutputStream(this);
	private EndpointHandler endpointHandler;
	private com.obnefen.eas.api.k.a endpoint;
	private com.obnefen.eas.api.f.a httpHandler;

	ConnectionContext() {
		request = new HttpRequest(this);
		response = new d(this);
	}

	/**
	 * Resets both streams and clears the socket and HTTP handler. The request, response, endpoint
	 * and endpoint handler survive the reset. The output stream's reset calls maxChunkProlog on
	 * the endpoint handler, so the handler must already be set.
	 */
	void init() {
		servletInputStream.init();
		servletOutputStream.init();
		socket = null;
		httpHandler = null;
	}

	ChunkedInputStream getServletInputStream() {
		return servletInputStream;
	}

	ResponseOutputStream getServletOutputStream() {
		return servletOutputStream;
	}

	HttpRequest getRequest() {
		return request;
	}

	d getResponse() {
		return response;
	}

	void setSocket(Socket socket) throws IOException {
		this.socket = socket;
		servletInputStream.setInputStream(socket.getInputStream());
		servletOutputStream.setOutputStream(socket.getOutputStream());
	}

	Socket getSocket() {
		return socket;
	}

	void setEndpoint(com.obnefen.eas.api.k.a endpoint) {
		this.endpoint = endpoint;
	}

	com.obnefen.eas.api.k.a getEndpoint() {
		return endpoint;
	}

	void setEndpointHandler(EndpointHandler endpointHandler) {
		this.endpointHandler = endpointHandler;
	}

	EndpointHandler getEndpointHandler() {
		return endpointHandler;
	}

	void setHTTPHandler(com.obnefen.eas.api.f.a httpHandler) {
		this.httpHandler = httpHandler;
	}

	com.obnefen.eas.api.f.a getHTTPHandler() {
		return httpHandler;
	}

}
