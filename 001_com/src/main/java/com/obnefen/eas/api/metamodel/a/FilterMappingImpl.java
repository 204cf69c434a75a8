/*
 * Ties a filter to a servlet name or URL pattern, plus a list of dispatcher names. The list is
 * copied on the way in and on the way out, so callers never share it.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.Filter;
import com.obnefen.eas.api.metamodel.FilterMapping;
import com.obnefen.eas.api.metamodel.MetaModelVisitor;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Default implementation of FilterMapping.
 */
public class FilterMappingImpl extends a implements FilterMapping {
	/**
	 * Starts empty, so getDispatchers returns a zero-length array, not null, before any set.
	 */
	protected ArrayList dispatchersList = new ArrayList();
	protected Filter filter;
	protected String servletName;
	protected String urlPattern;

	public void accept(MetaModelVisitor visitor) {
		visitor.visit(this);
	}

	public String[] getDispatchers() {
		// A fresh array on each call; changing it does not touch the list.
		return (String[]) dispatchersList.toArray(new String[dispatchersList.size()]);
	}

	public Filter getFilter() {
		return filter;
	}

	public String getServletName() {
		return servletName;
	}

	public String getUrlPattern() {
		return urlPattern;
	}

	public void setDispatchers(String[] dispatchers) {
		// Replaces the whole list with a copy. A null array throws NullPointerException.
		dispatchersList = new ArrayList(Arrays.asList(dispatchers));
	}

	public void setFilter(Filter filter) {
		this.filter = filter;
	}

	public void setServletName(String servletName) {
		this.servletName = servletName;
	}

	public void setUrlPattern(String urlPattern) {
		this.urlPattern = urlPattern;
	}
}
