package com.obnefen.eas.ejb.metamodel;

import com.obnefen.eas.util.ejb.SerializableEnumeration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;

/**
 * A multi-object finder of a bean-managed entity returning an Enumeration (EJB 1.1 style).
 */
public class R extends J
{
	protected Collection keysOf(Object found) {
		ArrayList keys = new ArrayList();

		if (found != null) {
			for (Enumeration e = (Enumeration) found; e.hasMoreElements();) {
				keys.add(e.nextElement());
			}
		}
		return keys;
	}

	protected Object result(ArrayList stubs) {
		return new SerializableEnumeration(stubs.iterator());
	}
}
