package com.obnefen.rmi.impl;

/**
 * Thrown by a copy when the object to copy is still being copied further up the graph; the
 * caller registers a d to fill in the copy later.
 */
class j extends RuntimeException {
	final Object original;

	j(Object original) {
		super("recursive copy of " + original.getClass().getName());
		this.original = original;
	}
}
