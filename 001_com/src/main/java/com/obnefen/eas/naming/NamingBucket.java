package com.obnefen.eas.naming;

import java.util.Hashtable;

/**
 * One node of the bucket tree a LocalNamingManager keeps: the bindings of a single context, the
 * ID the factory gave it, and its name below its parent bucket.
 */
public class NamingBucket
{
	protected String id;
	protected String name;
	protected NamingBucket parent;
	protected Hashtable bindings = new Hashtable();

	public NamingBucket(String id, NamingBucket parent, String name) {
		this.id = id;
		this.parent = parent;
		this.name = name;
	}

	public String getID() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public NamingBucket getParent() {
		return parent;
	}

	public void setParent(NamingBucket parent) {
		this.parent = parent;
	}

	/**
	 * Returns the object bound under name, or null if nothing is.
	 */
	public Object get(String name) {
		return bindings.get(name);
	}

	/**
	 * Binds obj under name, replacing what was bound there.
	 */
	public void bind(String name, Object obj) {
		bindings.put(name, obj);
	}

	public Object remove(String name) {
		return bindings.remove(name);
	}

	public synchronized String[] getNames() {
		String[] names = new String[bindings.size()];
		bindings.keySet().toArray(names);
		return names;
	}

	/**
	 * Drops every binding of this bucket and, below it, of its child buckets.
	 */
	public synchronized void free() {
		Object[] values = bindings.values().toArray();
		for (int i=0;i<values.length;++i) {
			if (values[i] instanceof NamingBucket) {
				((NamingBucket)values[i]).free();
			}
		}
		bindings.clear();
	}
}
