package com.obnefen.util;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Base of the util maps. Subclasses keep their entries as they like, count them in
 * <code>size</code> and hand them out through {@link #entryIterator()}; keys are hashed and
 * compared through {@link #keyHash(Object)} and {@link #keyEquals(Object, Object)}, which
 * subclasses may replace.
 */
public abstract class db extends AbstractMap
{
	/** The number of entries. */
	protected int size;

	/** An entry of a db map; subclasses give the key and value access. */
	public abstract static class _anonymous_ implements Map.Entry
	{
		public boolean equals(Object o) {
			if (!(o instanceof Map.Entry)) return false;
			Map.Entry e = (Map.Entry) o;
			return eq(getKey(), e.getKey()) && eq(getValue(), e.getValue());
		}

		public int hashCode() {
			return (getKey() == null ? 0 : getKey().hashCode())
				^ (getValue() == null ? 0 : getValue().hashCode());
		}

		public String toString() {
			return getKey() + "=" + getValue();
		}

		static boolean eq(Object a, Object b) {
			return a == null ? b == null : a.equals(b);
		}
	}

	public int size() {
		return size;
	}

	public boolean isEmpty() {
		return size() == 0;
	}

	protected int keyHash(Object key) {
		return key == null ? 0 : key.hashCode();
	}

	protected boolean keyEquals(Object key1, Object key2) {
		return key1 == null ? key2 == null : key1.equals(key2);
	}

	/** Iterates the map's entries (Map.Entry). */
	protected abstract Iterator entryIterator();

	/** Iterates the map's keys. */
	protected Iterator keyIterator() {
		final Iterator entries = entryIterator();
		return new Iterator() {
			public boolean hasNext() { return entries.hasNext(); }
			public Object next() { return ((Map.Entry) entries.next()).getKey(); }
			public void remove() { entries.remove(); }
		};
	}

	public Set entrySet() {
		return new AbstractSet() {
			public Iterator iterator() { return entryIterator(); }
			public int size() { return db.this.size(); }
		};
	}
}
