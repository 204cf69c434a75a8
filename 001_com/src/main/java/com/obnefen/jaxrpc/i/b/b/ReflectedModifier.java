/*
 * Turns a reflection modifier bit set into an access keyword, left empty when none of private,
 * protected or public is set.
 */
package com.obnefen.jaxrpc.i.b.b;


import java.lang.reflect.Modifier;

public class ReflectedModifier extends com.obnefen.jaxrpc.i.b.c.Modifier implements com.obnefen.jaxrpc.i.b.Modifier {
	public ReflectedModifier(int modifier) {
		super("");

		if (Modifier.isPrivate(modifier)) {
			super.setName("private");
		} else if (Modifier.isProtected(modifier)) {
			super.setName("protected");
		} else if (Modifier.isPublic(modifier)) {
			super.setName("public");
		}
	}
}
