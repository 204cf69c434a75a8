/*
 * Keeps HTTP methods and URL patterns in ArrayLists. Each setter copies the given array into a new
 * list, and each getter copies its list out into a new String array, so this element never shares
 * an array with a caller. accept visits no children.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.WebResourceCollection;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Default implementation of WebResourceCollection.
 */
public class WebResourceCollectionImpl extends a implements WebResourceCollection {
	protected ArrayList httpMethodsList = new ArrayList();
	protected ArrayList urlPatternsList = new ArrayList();

	public void accept(MetaModelVisitor visitor) {
		visitor.visit(this);
	}

	public String[] getHttpMethods() {
		return (String[]) httpMethodsList.toArray(new String[httpMethodsList.size()]);
	}

	public String[] getUrlPatterns() {
		return (String[]) urlPatternsList.toArray(new String[urlPatternsList.size()]);
	}

	public void setHttpMethods(String[] httpMethods) {
		// A null argument makes Arrays.asList throw NullPointerException, while an empty array
		// leaves the list empty.
		httpMethodsList = new ArrayList(Arrays.asList(httpMethods));
	}

	public void setUrlPatterns(String[] urlPatterns) {
		urlPatternsList = new ArrayList(Arrays.asList(urlPatterns));
	}
}
