package com.obnefen.jaxrpc.i.b.b;

import com.obnefen.jaxrpc.i.b.m;

import java.lang.reflect.Modifier;

/**
 * Maps reflection modifier bits to one access keyword; package-private leaves the name as "".
 */
public class ReflectedModifier extends com.obnefen.jaxrpc.i.b.c.i implements m {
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
