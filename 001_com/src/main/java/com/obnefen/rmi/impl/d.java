package com.obnefen.rmi.impl;

/**
 * A reference that waits for the copy of an object still being copied.
 */
abstract class d {
	final Object original;

	d(Object original) {
		this.original = original;
	}

	/**
	 * Called with the copy once the original is copied.
	 */
	public abstract void resolve(Object copy);
}
