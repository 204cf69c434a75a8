/*
 * Render-phase request that adds little to RequestBase beyond exposing the underlying HTTP
 * request; every constructor argument passes straight to the superclass.
 */
package com.obnefen.eas.web.c;

import javax.portlet.PortalContext;
import javax.portlet.PortletContext;
import javax.portlet.PortletMode;
import javax.portlet.PortletPreferences;
import javax.portlet.RenderRequest;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

public class RenderRequestImpl extends RequestBase implements
		RenderRequest {

	public RenderRequestImpl(com.obnefen.eas.web.a.a.PortletInstanceFactory portlet,
			HttpServletRequest request,
			PortalContext portalContext,
			PortletContext portletContext,
			PortletMode portletMode,
			PortletPreferences portletPreferences,
			String uid)
	{
		super(portlet,
				request,
				portalContext,
				portletContext,
				portletMode,
				portletPreferences,
				uid);
	}

	/**
	 * Returns the HTTP request given to the constructor, typed as the wider ServletRequest.
	 */
	public ServletRequest getHttpRequest() {
		return super.httpReq;
	}

	/**
	 * Every call returns null, so no ETag is ever offered to the portlet.
	 */
	public String getETag() {
		// TODO: [FIXME] Supply an implementation of the ETag based caching mechanism. 
		return null;
	}
}
