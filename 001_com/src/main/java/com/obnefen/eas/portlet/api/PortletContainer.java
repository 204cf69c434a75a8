package com.obnefen.eas.portlet.api;

import java.io.IOException;

import javax.portlet.PortalContext;
import javax.portlet.PortletException;
import javax.portlet.PortletMode;
import javax.portlet.PortletURL;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * What a portal calls on a web application to run the portlets it holds.
 */
public interface PortletContainer {

	/**
	 * Runs the action phase of the named portlet in the given window and returns the URL that
	 * renders it afterwards.
	 */
	public PortletURL doInteraction(PortalContext portalContext, HttpServletRequest httpReq,
			HttpServletResponse httpRes, String portletName, String windowId, PortletMode portletMode)
			throws PortletException, IOException;

	/**
	 * Runs the render phase of the named portlet in the given window, writing its markup to the
	 * response.
	 */
	public void getMarkup(PortalContext portalContext, HttpServletRequest httpReq,
			HttpServletResponse httpRes, String portletName, String windowId, PortletMode portletMode)
			throws PortletException, IOException;
}
