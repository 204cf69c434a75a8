/*
 * Render-phase response that forwards buffering, content type, locale and output calls directly to
 * the HTTP response held by ResponseBase, so whatever a portlet writes, flushes or resets acts on
 * the whole servlet response. Title, next-mode hints and cache control are accepted but have no
 * effect.
 */
package com.obnefen.eas.web.c;

import com.obnefen.eas.api.metamodel.PortletComponent;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Locale;

import javax.portlet.CacheControl;
import javax.portlet.PortalContext;
import javax.portlet.RenderResponse;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RenderResponseImpl extends ResponseBase implements
		RenderResponse {

	public RenderResponseImpl(PortletComponent portlet, 
			HttpServletRequest request,
			HttpServletResponse response,
			PortalContext portalContext,
			String uid) 
	{
		super(portlet, request, response, portalContext, uid);
	}

	/**
	 * Flushing commits the shared HTTP response, after which headers and cookies can no longer be
	 * added.
	 */
	public void flushBuffer() throws IOException {
		super.httpRes.flushBuffer();
	}

	public int getBufferSize() {
		return super.httpRes.getBufferSize();
	}

	public String getCharacterEncoding() {
		return super.httpRes.getCharacterEncoding();
	}

	public String getContentType() {
		return super.httpRes.getContentType();
	}

	public Locale getLocale() {
		return super.httpRes.getLocale();
	}

	public OutputStream getPortletOutputStream() throws IOException {
		return super.httpRes.getOutputStream();
	}

	public PrintWriter getWriter() throws IOException {
		return super.httpRes.getWriter();
	}

	public boolean isCommitted() {
		return super.httpRes.isCommitted();
	}

	/**
	 * Clears the entire HTTP response, including output written outside this portlet, and per the
	 * servlet API throws IllegalStateException once it is committed.
	 */
	public void reset() {
		super.httpRes.reset();
	}

	public void resetBuffer() {
		super.httpRes.resetBuffer();
	}

	public void setBufferSize(int arg0) {
		super.httpRes.setBufferSize(arg0);
	}

	public void setContentType(String arg0) {
		super.httpRes.setContentType(arg0);
	}

	/**
	 * The title is discarded, so it never reaches the page.
	 */
	public void setTitle(String arg0) {
		// no-op
	}
	
	public ServletResponse getHttpResponse() {
		return super.httpRes;
	}

	public void setNextPossiblePortletModes(Collection arg0) {
		// no-op
	}

	/**
	 * Returns null, so callers must check the result before using it.
	 */
	public CacheControl getCacheControl() {
		//TODO: [FIXME] Implement a Cache control.
		return null;
	}

}
