/*
 * Gathers every query result into an ArrayList in iteration order, keeping duplicates, instead of
 * returning only the first result as the single-value parent does.
 */
package com.obnefen.eas.ejb.cmp;

import com.obnefen.eas.ejb.metamodel.CMPEntityComponent;
import com.obnefen.eas.ejb.metamodel.FinderQuery;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * ejbSelect method returning a Collection of all results.
 */
public class e extends f {

	public e(CMPEntityComponent component, com.obnefen.util.b.a selectMethod, FinderQuery query) {
		super(component, selectMethod, query);
	}

	/**
	 * A query with no results gives an empty list here, where the parent would throw
	 * ObjectNotFoundException.
	 */
	protected Object result(Iterator results) {
		ArrayList all = new ArrayList();

		while (results.hasNext()) {
			all.add(results.next());
		}
		return all;
	}
}
