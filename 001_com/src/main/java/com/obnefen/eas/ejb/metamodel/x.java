package com.obnefen.eas.ejb.metamodel;

import java.sql.SQLException;
import java.util.Iterator;

import javax.ejb.ObjectNotFoundException;

/**
 * A single-object finder of a container-managed entity, run through its EJB QL query. The first
 * row's stub is the result; no row gives ObjectNotFoundException.
 */
public class x extends E
{
	protected final CMPEntityComponent component;
	protected final FinderQuery query;

	public x(CMPEntityComponent component, FinderQuery query) {
		this.component = component;
		this.query = query;
	}

	public void invoke(com.obnefen.eas.ejb.api.c invocation) {
		Iterator rows;

		try {
			rows = query.execute(invocation.getArguments(), invocation);
		} catch (SQLException e) {
			systemFailure(invocation, "Finder " + selector + " failed on <ejb-name=" + component.getName() + ">", e);
			return;
		}
		invocation.setResult(result(rows, invocation));
	}

	/**
	 * Turns the stubs the query returns into the finder's result.
	 */
	protected Object result(Iterator stubs, com.obnefen.eas.ejb.api.c invocation) {
		if (!stubs.hasNext()) {
			invocation.setUserException(new ObjectNotFoundException("No " + component.getName() + " found by " + selector));
			return null;
		}
		return stubs.next();
	}
}
