package com.obnefen.eas.ejb.metamodel;

import com.obnefen.eas.util.ejb.SerializableCollection;

import java.util.Iterator;

/**
 * A multi-object finder of a container-managed entity returning a Collection.
 */
public class w extends x
{
	public w(CMPEntityComponent component, FinderQuery query) {
		super(component, query);
	}

	protected Object result(Iterator stubs, com.obnefen.eas.ejb.api.c invocation) {
		return new SerializableCollection(stubs);
	}
}
