/*
 * Stores map entries as alternating key and value slots in one array, so pair n sits at data[2n]
 * and data[2n+1]. Only the first size pairs are in use. get, put and remove scan the pairs
 * linearly with keyEquals. put appends after ensure makes room, and remove shifts later pairs left
 * to keep the used prefix packed.
 */
package com.obnefen.util;

import java.util.AbstractSet;
import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * A Map implementation that keeps its values in a flat array.  It
 * takes O(n) time to search keys, so it suits maps with few entries.
 */
public class ArrayMap extends db implements Cloneable
{
	//
	// Implementation design:  key/value pairs are stored in
	//  an array in packed format.  Thus, even indices are keys
	//  and odd indices are values.
	
	Object[] data;

	public ArrayMap(int capacity) {
		// A capacity of zero leaves data null; ensure allocates it on the first put of a new key.
		if (capacity != 0) {
			data = new Object[capacity*2];
			size = 0;
		}
	}
	
	public ArrayMap() { this(0); }
	
	public void clear() {
		data = new Object[0];
		size = 0;
	}
	
	private void ensure() 
	{
		// A null or empty array grows to room for one pair, and a full array then doubles. For
		// example, the first three new keys in an empty map give data lengths 2, 4 and 8.
		if (data == null || data.length == 0) 
			data = new Object[2];
		else if (size == data.length/2) {
			Object[] newData = new Object[data.length*2];
			System.arraycopy(data,0,newData,0,data.length);
			data = newData;
		}
	}
	
	public Object get(Object key) {
		for (int i=0; i < size; i++)
			if (keyEquals(getKey(i),key))
				return getValue(i);
		return null;
	}
	
	public boolean containsKey(Object key) {
		for (int i=0; i < size; i++)
			if (keyEquals(getKey(i),key))
				return true;
		return false;
	}

	public Object put(Object key, Object value) {
		// An existing key keeps its slot: only its value is replaced, the old value is returned,
		// and size stays the same.
		for (int i=0; i < size; i++)
			if (keyEquals(getKey(i),key))
				return setValue(i,value);
		ensure();
		setKey(size, key);
		setValue(size, value);
		size += 1;
		return null;
	}

	/** @param index in [0,size) */
	private Object getKey(int index) { return data[index*2]; }
	/** @param index in [0,size) */
	private Object getValue(int index) { return data[index*2+1]; }
	/** @param index in [0,size) */
	private Object setKey(int index, Object key) {
		Object old = data[index*2];
		data[index*2] = key;
		return old;
	}
	/** @param index in [0,size) */
	private Object setValue(int index, Object value) {
		Object old = data[index*2+1];
		data[index*2+1] = value;
		return old;
	}

	public Object remove(Object key) {
		for (int i=0; i < size; i++)
			if (keyEquals(getKey(i),key)) {
				Object old = getValue(i);
				// Example: removing A from pairs [A, B, C] moves B to pair 0 and C to pair 1, and
				// size then becomes 2.
				for (int j=i; j < size-1; j++) {
					setKey(j,getKey(j+1));
					setValue(j,getValue(j+1));
				}
				size -= 1;
				return old;
			}
		return null;
	}

	class Entry extends db._anonymous_
	{
		/**
		 * The entry reads and writes the map at this pair index on each call. After a remove
		 * shifts pairs, it refers to whatever pair then sits at idx.
		 */
		int idx;
		
		Entry(int idx) { this.idx = idx; }
		public Object getKey() { return ArrayMap.this.getKey(idx); }
		public Object getValue() { return ArrayMap.this.getValue(idx); }
		public Object setValue(Object value) { return ArrayMap.this.setValue(idx,value); }
	}

	final class EntryIterator implements Iterator
	{
		int idx;
		EntryIterator() { idx = 0; }
		
		public boolean hasNext() { return idx < size; }
		public Object next() {
			// next throws once idx reaches size, and removing through this iterator is
			// unsupported.
			if (idx == size) throw new NoSuchElementException();
			return new Entry(idx++);
		}
		public void remove() { throw new UnsupportedOperationException(); }
	}
	
	protected Iterator entryIterator() { 
		if (isEmpty())
			return o.EMPTY; 
		else
			return new EntryIterator(); 
	}

	public Object clone() {
		// The copy is sized to exactly size pairs and shares the same key and value references.
		// For size 0 its data stays null until ensure allocates it.
		ArrayMap a = new ArrayMap(size);
		if (size != 0)
			System.arraycopy(data, 0, a.data, 0, size*2);
		a.size = size;
		return a;
	}
	
	public Set keySet() {
		if (isEmpty())
			return Collections.EMPTY_SET;
		else
			return new KeySet(this);			
	}
	static final class KeySet extends AbstractSet
	{
		final ArrayMap map;
		KeySet(ArrayMap map) { this.map = map; }
		public Iterator iterator() { return map.keyIterator(); }
		public int size() { return map.size(); }
		public Object[] toArray(Object[] array) {
			if (array == null || array.length < this.size()) return super.toArray(array);
			for (int i = 0; i < this.size(); i++) array[i] = map.getKey(i);
			return array;
		}
		public boolean contains(Object o) { return map.containsKey(o); }
		public boolean isEmpty() { return map.isEmpty(); }
	}
}
