package com.obnefen.eas.ejb.metamodel;

import com.obnefen.eas.util.ejb.SerializableEnumeration;

import java.util.Iterator;

/**
 * A multi-object finder of a container-managed entity returning an Enumeration (EJB 1.1 style).
 */
public class y extends x
{
	public y(CMPEntityComponent component, FinderQuery query) {
		super(component, query);
	}

	protected Object result(Iterator stubs, com.obnefen.eas.ejb.api.c invocation) {
		return new SerializableEnumeration(stubs);
	}
}
