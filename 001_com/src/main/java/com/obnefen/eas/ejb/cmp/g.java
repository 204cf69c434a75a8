/*
 * Gathers every query result into a HashSet, so equal results collapse into one and their order is
 * lost.
 */
package com.obnefen.eas.ejb.cmp;

import com.obnefen.eas.ejb.metamodel.CMPEntityComponent;
import com.obnefen.eas.ejb.metamodel.FinderQuery;

import java.util.HashSet;
import java.util.Iterator;

/**
 * ejbSelect method returning a Set of the distinct results.
 */
public class g extends f {

	public g(CMPEntityComponent component, com.obnefen.util.b.a selectMethod, FinderQuery query) {
		super(component, selectMethod, query);
	}

	/**
	 * A query with no results gives an empty set here, where the parent would throw
	 * ObjectNotFoundException.
	 */
	protected Object result(Iterator results) {
		HashSet all = new HashSet();

		while (results.hasNext()) {
			all.add(results.next());
		}
		return all;
	}
}
