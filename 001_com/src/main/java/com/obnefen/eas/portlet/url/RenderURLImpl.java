/*
 * A render URL whose type entry is "render"; it adds the portlet mode and the window state, each
 * only when set, after the window id and before the parameters.
 */
package com.obnefen.eas.portlet.url;

import javax.portlet.PortletMode;
import javax.portlet.PortletModeException;
import javax.portlet.PortletURL;
import javax.portlet.WindowState;
import javax.portlet.WindowStateException;

/**
 * A URL that renders a portlet window, optionally in another portlet mode or window state.
 */
public class RenderURLImpl extends BaseURLImpl implements PortletURL {

	public static final String MODE_PARAM = PARAM_PREFIX + "mode";
	public static final String STATE_PARAM = PARAM_PREFIX + "state";

	protected PortletMode portletMode;
	protected WindowState windowState;

	protected String getType() {
		return "render";
	}

	protected void appendEntries(StringBuffer sb) {
		if (portletMode != null)
			append(sb, MODE_PARAM, portletMode.toString());
		if (windowState != null)
			append(sb, STATE_PARAM, windowState.toString());
	}

	public void setPortletMode(PortletMode portletMode) throws PortletModeException {
		this.portletMode = portletMode;
	}

	public PortletMode getPortletMode() {
		return portletMode;
	}

	public void setWindowState(WindowState windowState) throws WindowStateException {
		this.windowState = windowState;
	}

	public WindowState getWindowState() {
		return windowState;
	}

	public void removePublicRenderParameter(String name) {
		if (name == null)
			throw new IllegalArgumentException("name is null");
		// Public render parameters share the one parameter map with the others, so this removes
		// any parameter of that name.
		parameters.remove(name);
	}
}
