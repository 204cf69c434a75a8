/*
 * A resource URL whose type entry is "resource"; after the window id it adds the resource id, when
 * set, and the cacheability.
 */
package com.obnefen.eas.portlet.url;

import javax.portlet.ResourceURL;

/**
 * A URL that serves a resource of a portlet window.
 */
public class ResourceURLImpl extends BaseURLImpl implements ResourceURL {

	public static final String RESOURCE_ID_PARAM = PARAM_PREFIX + "resource";
	public static final String CACHEABILITY_PARAM = PARAM_PREFIX + "cacheability";

	protected String resourceID;
	/**
	 * Starts at PAGE, and setCacheability accepts only FULL, PORTLET or PAGE, so cacheability is
	 * never null and is always written.
	 */
	protected String cacheability = PAGE;

	protected String getType() {
		return "resource";
	}

	protected void appendEntries(StringBuffer sb) {
		append(sb, RESOURCE_ID_PARAM, resourceID);
		append(sb, CACHEABILITY_PARAM, cacheability);
	}

	public void setResourceID(String resourceID) {
		this.resourceID = resourceID;
	}

	public String getCacheability() {
		return cacheability;
	}

	public void setCacheability(String cacheability) {
		if (!FULL.equals(cacheability) && !PORTLET.equals(cacheability) && !PAGE.equals(cacheability))
			throw new IllegalArgumentException("Unknown cacheability " + cacheability);
		this.cacheability = cacheability;
	}
}
