/*
 * Checks a list of Validatable items and stops at the first that fails; an empty list passes and a
 * null list throws.
 */
package com.obnefen.jaxrpc.i.b.c;

import java.util.Iterator;
import java.util.List;

public class EntityValidator {
	public static boolean validateEntityList(List entities) {
		for (Iterator it = entities.iterator(); it.hasNext();) {
			com.obnefen.jaxrpc.i.b.Validatable entity = (com.obnefen.jaxrpc.i.b.Validatable) it.next();

			if (!entity.validate()) {

				return false;
			}

		}

		return true;
	}
}
