package com.obnefen.rmi.impl;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * State of one object-graph copy: maps originals to copies so shared and circular references
 * are kept.
 */
class i {
	private static final Object IN_PROGRESS = new Object();

	final TypeRepository repository;
	final Map copies = new IdentityHashMap();
	final List fixups = new ArrayList();

	i(TypeRepository repository) {
		this.repository = repository;
	}

	/**
	 * Records the copy of orig and resolves any references waiting for it.
	 */
	public void put(Object orig, Object copy) {
		copies.put(orig, copy);
		for (Iterator it = fixups.iterator(); it.hasNext();) {
			d fix = (d) it.next();
			if (fix.original == orig) {
				it.remove();
				fix.resolve(copy);
			}
		}
	}

	/**
	 * Copies obj, or returns its earlier copy. Throws j when obj is still being copied.
	 */
	public Object copy(Object obj) throws j {
		if (obj == null)
			return null;
		Object done = copies.get(obj);
		if (done == IN_PROGRESS)
			throw new j(obj);
		if (done != null)
			return done;
		copies.put(obj, IN_PROGRESS);
		k desc = repository.getDescriptor(obj.getClass());
		Object copy = desc.copyObject(obj, this);
		if (copies.get(obj) == IN_PROGRESS)
			put(obj, copy);
		return copy;
	}

	public void registerRecursion(d fix) {
		fixups.add(fix);
	}
}
