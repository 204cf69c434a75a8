package com.obnefen.eas.ejb.metamodel;

import com.obnefen.eas.util.ejb.SerializableSet;

import java.util.Iterator;

/**
 * A multi-object finder of a container-managed entity returning a Set; its query selects distinct
 * rows.
 */
public class A extends x
{
	public A(CMPEntityComponent component, FinderQuery query) {
		super(component, query);
	}

	protected Object result(Iterator stubs, com.obnefen.eas.ejb.api.c invocation) {
		return new SerializableSet(stubs);
	}
}
