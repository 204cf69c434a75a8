/*
 * Collects the render parameters a portlet sets while processing an action and turns them into the
 * render URL the container returns afterwards. Each setRenderParameter variant validates its input
 * before storing anything in renderParameters. createRenderURL takes the base URL from
 * ResponseBase, which already carries any mode and window state, and hands it these parameters.
 * Once the one-argument sendRedirect has succeeded, all three parameter setters throw
 * IllegalStateException. Parameters must therefore be set before a redirect, never after it.
 */
package com.obnefen.eas.web.c;

import com.obnefen.eas.api.metamodel.PortletComponent;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.portlet.ActionResponse;
import javax.portlet.PortalContext;
import javax.portlet.PortletMode;
import javax.portlet.PortletURL;
import javax.portlet.WindowState;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.namespace.QName;

import org.apache.log4j.Category;

public class ActionResponseImpl extends ResponseBase implements ActionResponse {

	final static Category log = Category
			.getInstance(ActionResponseImpl.class);

	ActionResponseImpl(PortletComponent component,
			HttpServletRequest httpReq, HttpServletResponse httpRes,
			PortalContext portalContext, String windowId) {
		super(component, httpReq, httpRes, portalContext, windowId);
	}

	/**
	 * Values are either a String, stored by the single-value setter, or a String[], stored by the
	 * array setter and by setRenderParameters. The map is therefore allowed to hold a mix of the
	 * two.
	 */
	protected Map renderParameters = new HashMap();
	/**
	 * Only the one-argument sendRedirect sets this flag, and nothing in this class clears it
	 * again.
	 */
	protected boolean sendRedirectCalled = false;

	/**
	 * The render parameters collected during processAction are copied onto a URL that already
	 * holds the portal URL, context root, portlet name, window id and any portlet mode.
	 */
	public PortletURL createRenderURL() {
		PortletURL url = super.createRenderURL();
		url.setParameters(this.renderParameters);

		return url;
	}

	public void removePublicRenderParameter(String name) {
	}

	public void sendRedirect(String location) throws IOException {
		this.httpRes.sendRedirect(location);
		// The flag is set only after the servlet redirect returns. If sendRedirect throws, for
		// example on a committed response, parameters can still be set.
		this.sendRedirectCalled = true;
	}

	public void sendRedirect(String location, String renderUrlParamName)
			throws IOException {
		throw new UnsupportedOperationException("NYI");
	}

	public void setEvent(QName name, Serializable value) {
	}

	public void setEvent(String name, Serializable value) {
	}

	/**
	 * Checks run in a fixed order: redirect state, then the key, then the value. A second call
	 * with the same key replaces the earlier value, including an array stored for that key.
	 */
	public void setRenderParameter(String key, String value) {
		if (this.sendRedirectCalled)
			throw new IllegalStateException("sendRedirect already called");
		if (key == null)
			throw new IllegalArgumentException("key cannot be null");
		if (value == null)
			throw new IllegalArgumentException("value cannot be null");
		if (log.isDebugEnabled())
			log.debug(new StringBuffer("setRenderParameter(").append(key)
					.append(", ").append(value).append(")").toString());
		this.renderParameters.put(key, value);
	}

	public void setRenderParameter(String key, String[] values) {
		if (this.sendRedirectCalled)
			throw new IllegalStateException("sendRedirect already called");
		if (key == null)
			throw new IllegalArgumentException("key cannot be null");
		if (values == null)
			throw new IllegalArgumentException("values cannot be null");
		// Every element is checked before anything is logged or stored, so a null element leaves
		// the map unchanged.
		for (int i = 0; i < values.length; i++)
			if (values[i] == null)
				throw new IllegalArgumentException("value cannot be null");
		// For key "a" and values {"x","y"}, the log line reads "setRenderParameter(a, [x, y])".
		if (log.isDebugEnabled()) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < values.length; i++) {
				sb.append(values[i]);
				if (i < values.length - 1)
					sb.append(", ");
			}
			log.debug(new StringBuffer("setRenderParameter(").append(key)
					.append(", [").append(sb).append("])").toString());
		}
		this.renderParameters.put(key, values);
	}

	public void setRenderParameters(Map parameters) {
		if (this.sendRedirectCalled)
			throw new IllegalStateException("sendRedirect already called");
		if (parameters == null)
			throw new IllegalArgumentException("Parameters cannot be null");
		// All entries are validated before the map is replaced. A null key, a null value or a
		// value that is not a String[] throws and keeps the previous parameters. An empty map
		// passes and clears every parameter.
		for (Iterator it = parameters.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			if (e.getKey() == null)
				throw new IllegalArgumentException(
						"Parameter map key cannot be null");
			if (e.getValue() == null)
				throw new IllegalArgumentException(
						"Parameter map value cannot be null");
			if (!(e.getValue() instanceof String[]))
				throw new IllegalArgumentException(
						"Parameter map value must be of type String[]");
		}
		if (log.isDebugEnabled()) {
			StringBuffer sb = new StringBuffer();
			for (Iterator it = parameters.entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry) it.next();
				sb.append(e.getKey()).append("=>");
				if (e.getValue() instanceof String[]) {
					sb.append("[");
					String[] values = (String[]) e.getValue();
					for (int i = 0; i < values.length; i++) {
						sb.append(values[i]);
						if (i < values.length - 1)
							sb.append(", ");
					}
					sb.append("]");
				} else {
					sb.append(e.getValue());
				}
				// A separator goes only between entries, giving output like
				// "setRenderParameters({a=>[1, 2], b=>[3]})".
				if (it.hasNext())
					sb.append(", ");
			}
			log.debug(new StringBuffer("setRenderParameters({").append(sb)
					.append("})").toString());
		}
		// The caller's map itself becomes the parameter map, so later changes the caller makes to
		// it show up in createRenderURL.
		this.renderParameters = parameters;
	}

	public PortletMode getPortletMode() {
		return null;
	}

	public Map getRenderParameterMap() {
		return null;
	}

	public WindowState getWindowState() {
		return null;
	}
}
