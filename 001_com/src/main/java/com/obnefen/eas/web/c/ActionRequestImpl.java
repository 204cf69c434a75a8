/*
 * Adapts the servlet request to the action phase of a portlet call. The calls that concern the
 * request body pass straight through to the wrapped HttpServletRequest: character encoding,
 * content length, content type, input stream and reader. Everything else comes from RequestBase.
 */
package com.obnefen.eas.web.c;

import com.obnefen.eas.web.a.a.PortletInstanceFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import javax.portlet.ActionRequest;
import javax.portlet.PortalContext;
import javax.portlet.PortletContext;
import javax.portlet.PortletMode;
import javax.portlet.PortletPreferences;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

public class ActionRequestImpl extends RequestBase implements ActionRequest {

	/**
	 * This constructor is package-private, so only classes in this package build action requests.
	 * The container's action path passes a null portlet mode here.
	 */
	ActionRequestImpl(PortletInstanceFactory component,
			HttpServletRequest httpReq, PortalContext portalContext,
			PortletContext portletContext, PortletMode portletMode,
			PortletPreferences preferences, String windowId) {
		super(component, httpReq, portalContext, portletContext, portletMode,
				preferences, windowId);
	}

	@Override
	public String getCharacterEncoding() {
		return this.httpReq.getCharacterEncoding();
	}

	@Override
	public int getContentLength() {
		return this.httpReq.getContentLength();
	}

	@Override
	public String getContentType() {
		return this.httpReq.getContentType();
	}

	/**
	 * The stream and getReader both read the same servlet request body. Under servlet rules, only
	 * one of them may be used per request.
	 */
	@Override
	public InputStream getPortletInputStream() throws IOException {
		return this.httpReq.getInputStream();
	}

	@Override
	public BufferedReader getReader() throws UnsupportedEncodingException,
			IOException {
		return this.httpReq.getReader();
	}

	/**
	 * This takes effect only if it is called before the body is read through getReader.
	 */
	@Override
	public void setCharacterEncoding(String encoding)
			throws UnsupportedEncodingException {
		this.httpReq.setCharacterEncoding(encoding);
	}

	@Override
	public String getMethod() {
		return null;
	}

    @Override
	public Cookie[] getCookies() {
        return null;
    }

    @Override
	public Map getPrivateParameterMap() {
        return null;
    }

    @Override
	public Map getPublicParameterMap() {
        return null;
    }

    @Override
	public String getWindowID() {
        return null;
    }
}
