/*
 * Serves class-file bytes for requests whose URI starts with the configured prefix and ends in
 * ".class": the prefix is stripped, the rest is looked up as a resource in the class loader from
 * state, and the bytes are streamed into the response. Each request is handled by a ServiceAction
 * run through AccessController.doPrivileged, so the lookup and I/O run with this code's own
 * permissions. Bad prefixes, non-class names and missing resources get a 404.
 */
package com.obnefen.rmi.impl;

import com.obnefen.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;

import org.apache.log4j.Category;

public class RMIClassProvider implements com.obnefen.eas.api.f.a {
    final a state;
    final String _url_path;
    static Category log = Category.getInstance(RMIClassProvider.class);
    
    /**
     * url_path is the prefix that is checked and stripped from each request URI, and state
     * supplies the class loader and the name used by toString.
     */
    public RMIClassProvider(String url_path, a state) {
	_url_path = url_path;
	this.state = state;
    }
    
    public void service(com.obnefen.eas.api.f.b request, com.obnefen.eas.api.f.c response) {
	new ServiceAction(request, response).execute();
    }

    class ServiceAction implements PrivilegedAction {
	com.obnefen.eas.api.f.b request;
	com.obnefen.eas.api.f.c response;
	
	ServiceAction(com.obnefen.eas.api.f.b request, com.obnefen.eas.api.f.c response) {
	    this.request = request;
	    this.response = response;
	}
	
	public void execute() {
	    AccessController.doPrivileged(this);
	}
	
	public Object run() {
	    InputStream in = null;
	    OutputStream out = null;
	    
	    String resource_name = request.getRequestURI();
	    if (log.isDebugEnabled()) {
		log.debug(new StringBuffer().append("attempting loading of class ").append(resource_name).append(" from ").append(request.getRemoteHost()).toString());
	    }
	    
	    try {
		// For example, with prefix "/classes/" the URI "/classes/com/x/Foo.class" becomes the
		// resource name "com/x/Foo.class". Any other URI gets a 404 before any lookup.
		if (!resource_name.startsWith(_url_path)) {
		    response.sendError(404, "Bad request prefix.");
		    return null;
		}

		resource_name = resource_name.substring(_url_path.length());

		if (!resource_name.endsWith(".class")) {
		    response.sendError(404, "Requested resource is not a class.");
		    return null;
		}

		byte[] recv_buffer = new byte[2048];

		if (log.isDebugEnabled()) {
		    log.debug(new StringBuffer().append("request OK: ").append(resource_name).toString());
		}

		// locate it in the class loader

		in = state.getClassLoader().getResourceAsStream(resource_name);
		
		if (in != null) {
		    if (log.isDebugEnabled()) {
			log.debug(new StringBuffer().append("found class data for ").append(resource_name).toString());
		    }

		    out = response.getOutputStream();
		    if (log.isDebugEnabled()) {
			log.debug("got output stream");
		    }
		    
		    response.setContentType("application/java");
		    // The content length comes from in.available(), which is read before any bytes are
		    // copied.
		    response.setContentLength(in.available());
		    if (log.isDebugEnabled()) {
			log.debug("wrote header");
		    }

		    StreamUtil.copyStream(in, out);
		    
		    if (log.isDebugEnabled()) {
			log.debug("done reading class data");
		    }
		}
		else {
		    log.debug(new StringBuffer().append("did not find class data for ").append(resource_name).toString());
		    response.sendError(404, "class not found");
		}
	    }
	    catch (IOException io_exc) {
		// An IOException is only logged and no error status is sent, but the finally block still
		// closes both streams.
		log.error("", io_exc);
		if (log.isDebugEnabled()) {
		    log.debug("got io exception");
		}
	    }
	    finally {
		// Each stream is closed in its own try, so a failure closing one does not skip the other.
		if (in != null) {
		    try {
			in.close();
		    }
		    catch (IOException ignored) {
		    }
		}
		
		if (out != null) {
		    try {
			out.close();
		    }
		    catch (IOException ignored) {
		    }
		}
	    }
	    
	    // run always returns null, and execute discards the result of doPrivileged.
	    return null;
	}
    }

    public String toString() {
	return new StringBuffer().append("RMIClassProvider for ").append(state.getName()).toString();
    }

    public void beforeWriteResponseHeader() {
	// nothing to do
    }
}
