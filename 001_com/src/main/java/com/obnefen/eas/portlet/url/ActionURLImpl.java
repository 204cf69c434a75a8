package com.obnefen.eas.portlet.url;

/**
 * A URL that triggers the action phase of a portlet window.
 */
public class ActionURLImpl extends RenderURLImpl {

	protected String getType() {
		return "action";
	}
}
