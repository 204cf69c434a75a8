/*
 * Shared PortletResponse for both phases. It holds the servlet request and response and the window
 * id, and records a portlet mode and window state once set. From these it builds action, render
 * and resource URLs using the current request URI, the owner's context root, the portlet name and
 * the window id. Action and render URLs also receive the mode and state when these are not null,
 * and a rejected value is logged rather than thrown, so URL creation still returns a URL. Resource
 * URLs receive neither mode nor state.
 */
package com.obnefen.eas.web.c;

import com.obnefen.eas.api.metamodel.PortletComponent;
import com.obnefen.eas.portlet.url.ActionURLImpl;
import com.obnefen.eas.portlet.url.RenderURLImpl;
import com.obnefen.eas.portlet.url.ResourceURLImpl;
import com.obnefen.eas.web.container.EasWebApplication;

import javax.portlet.PortalContext;
import javax.portlet.PortletMode;
import javax.portlet.PortletModeException;
import javax.portlet.PortletResponse;
import javax.portlet.PortletURL;
import javax.portlet.ResourceURL;
import javax.portlet.WindowState;
import javax.portlet.WindowStateException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

public class ResponseBase implements PortletResponse {

	final static Category log = Category
			.getInstance(ResponseBase.class);

	protected final PortletComponent component;
	protected final HttpServletRequest httpReq;
	protected final HttpServletResponse httpRes;
	protected final PortalContext portalContext;
	protected final String windowId;
	/**
	 * Both stay null until their setters run, and URLs then carry neither value.
	 */
	protected PortletMode portletMode;
	protected WindowState windowState;

	ResponseBase(PortletComponent component,
			HttpServletRequest httpReq, HttpServletResponse httpRes,
			PortalContext portalContext, String windowId) {
		super();
		this.component = component;
		this.httpReq = httpReq;
		this.httpRes = httpRes;
		this.portalContext = portalContext;
		this.windowId = windowId;
	}

	public void addProperty(Cookie cookie) {
	}

	public void addProperty(String key, Element element) {
	}

	public void addProperty(String key, String value) {
	}

	public void addProperty(String key, String value, int scope) {
	}

	public PortletURL createActionURL() {
		ActionURLImpl actionURL = new ActionURLImpl();
		// The portal URL is the current request URI, so generated links point back at the same
		// page address.
		actionURL.setPortalURL(this.httpReq.getRequestURI());
		// The owner is cast to EasWebApplication here, while RequestBase casts it to
		// WebApplication. An owner of another type throws ClassCastException.
		actionURL.setPortletContextRoot(((EasWebApplication) component
				.getOwner()).getContextRoot());
		actionURL.setPortletName(this.component.getName());
		actionURL.setWindowId(this.windowId);

		// If the URL rejects the mode, the error is logged and the URL is returned without a mode.
		if (this.portletMode != null)
			try {
				actionURL.setPortletMode(this.portletMode);
			} catch (PortletModeException e) {
				log.error("Unable to set portlet mode", e);
			}

		if (this.windowState != null)
			try {
				actionURL.setWindowState(this.windowState);
			} catch (WindowStateException e) {
				log.error("Unable to set window state", e);
			}

		return actionURL;
	}

	public Element createElement(String tagName) throws DOMException {
		return null;
	}

	public PortletURL createRenderURL() {
		// ActionResponseImpl builds on this URL and adds its collected render parameters to it.
		RenderURLImpl renderURL = new RenderURLImpl();
		renderURL.setPortalURL(this.httpReq.getRequestURI());
		renderURL.setPortletContextRoot(((EasWebApplication) this.component
				.getOwner()).getContextRoot());
		renderURL.setPortletName(this.component.getName());
		renderURL.setWindowId(this.windowId);

		if (this.portletMode != null)
			try {
				renderURL.setPortletMode(this.portletMode);
			} catch (PortletModeException e) {
				log.error("Unable to set portlet mode", e);
			}

		if (this.windowState != null)
			try {
				renderURL.setWindowState(this.windowState);
			} catch (WindowStateException e) {
				log.error("Unable to set window state", e);
			}

		return renderURL;
	}

	public ResourceURL createResourceURL() {
		ResourceURLImpl resourceURL = new ResourceURLImpl();
		resourceURL.setPortalURL(this.httpReq.getRequestURI());
		resourceURL.setPortletContextRoot(((EasWebApplication) this.component
				.getOwner()).getContextRoot());
		resourceURL.setPortletName(this.component.getName());
		resourceURL.setWindowId(this.windowId);

		return resourceURL;
	}

	public String encodeURL(String url) {
		// Delegates to the servlet response, which may append the session id when cookies are not
		// in use.
		return this.httpRes.encodeURL(url);
	}

	public String getNamespace() {
		return "X_";
	}

	public void setProperty(String key, String value) {
	}

	public void setProperty(String key, String value, int scope) {
	}

	public void setPortletMode(PortletMode mode) throws PortletModeException {
		// Stores the mode without any check, so the declared exception is never thrown here.
		this.portletMode = mode;
	}

	public void setWindowState(WindowState state) throws WindowStateException {
		// Stores the window state without any check, so the declared exception is never thrown
		// here.
		this.windowState = state;
	}
}
