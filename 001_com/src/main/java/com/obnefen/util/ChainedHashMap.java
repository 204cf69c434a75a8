/*
 * Hashes keys into buckets of singly linked Node chains. A lookup compares the stored hash first
 * and then keyEquals. Each operation also has a variant taking a precomputed hash, which the
 * one-argument forms feed from keyHash. put grows the table before adding a new key once
 * size/range exceeds ratio, and the iterator walks buckets in index order and each chain from its
 * head.
 */
package com.obnefen.util;

import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * A Map implementation backed by a chained hash table.  Keys are hashed
 * and compared through <code>keyHash</code> and <code>keyEquals</code>,
 * so derived classes can substitute other ways of hashing and comparing keys.
 */
public class ChainedHashMap extends db implements Map
{
	class Node extends db._anonymous_
	{
		int hash;
		Object key;
		Object value;
		Node next;
		
		Node(int hash, Object key, Object value, Node next) {
			this.hash = hash;
			this.key = key;
			this.value = value;
			this.next = next;
		}
		
		public Object getKey() { return key; }
		public Object getValue() { return value; }
		public Object setValue(Object value) {
			Object old = this.value;
			this.value = value;
			return old;
		}
		
		boolean sameKey(int hash, Object key) {
			return this.hash == hash && keyEquals(this.key,key);
		}
	}
	
	private int range;
	private Node[] table;
	private float ratio;
	private int index(int hash) {
		// The mask leaves a non-negative value, so the remainder always falls in [0, range).
		return (hash & 0x7ffffff) % range;
	}
	
	public ChainedHashMap() { clear(); }
	public void clear() {
		// Starts with 3 buckets and a load ratio of 0.75; replacing the table drops every node.
		range = 3;
		size = 0;
		ratio = 0.75f;
		table = new Node[range];
	}
	
	public Object get(Object key) {
		return get(keyHash(key), key);
	}
	
	public Object get(int hash, Object key) {
		int idx = index(hash);
		Node n = table[idx];
		while (n != null) {
			if (n.sameKey(hash, key))
				return n.value;
			n = n.next;
		}
		return null;
	}
	
	public boolean containsKey(Object key) {
		return containsKey(keyHash(key), key);
	}
	
	public boolean containsKey(int hash, Object key) {
		int idx = index(hash);
		Node n = table[idx];
		while (n != null) {
			if (n.sameKey(hash, key))
				return true;
			n = n.next;
		}
		return false;
	}
	
	public Object put(Object key, Object value) { 
		return put(keyHash(key), key, value); 
	}
	
	public Object put(int hash, Object key, Object value) {
		int idx = index(hash);
		Node n = table[idx];
		while (n != null) {
			if (n.sameKey(hash, key)) 
				return n.setValue(value);
			n = n.next;
		}
		
		// This is checked before inserting a new key. With 3 buckets, the fourth new key sees 3/3
		// > 0.75 and the table grows to 7 buckets; with 7, the seventh key sees 6/7. idx is
		// recomputed because range has changed.
		if (1.0f*size/range > ratio) {
			grow(); 
			idx = index(hash);
		}
		
		table[idx] = new Node(hash, key, value, table[idx]);
		size += 1;
		return null;
	}
	
	public Object remove(Object key) { 
		return remove(keyHash(key), key); 
	}
	
	public Object remove(int hash, Object key) {
		int idx = index(hash);
		Node n = table[idx];
		// Unlinking the head rewrites the bucket slot; otherwise n trails next, so that n.next can
		// skip the matched node.
		if (n != null) {
			if (n.sameKey(hash, key)) {
				table[idx] = n.next;
				size -= 1;
				return n.getValue();
			} else {
				Node next = n.next;
				while (next != null) {
					if (next.sameKey(hash, key)) {
						n.next = next.next;
						size -= 1;
						return next.getValue();
					}
					n = next;
					next = next.next;
				}
				return null;
			}
		} else {
			return null;
		}
	}
	
	private void grow() {
		int oldRange = range;
		Node[] table = this.table;

		// Ranges go 3, 7, 15, 31. Nodes are relinked using their stored hash, without calling
		// keyHash, and each chain's order may reverse as nodes are prepended.
		this.range  = (oldRange * 2) + 1;
		this.table = new Node[range];
		
		for (int i=0; i<oldRange; i++) {
			Node n = table[i];
			while (n != null) {
				Node next = n.next;
				int idx = index(n.hash);
				n.next = this.table[idx];
				this.table[idx] = n;
				n = next;
			}
		}
	}
	
	final class EntryIterator implements Iterator
	{
		Node entry;
		int idx;
		
		EntryIterator() {
			idx = 0;
			entry = table[idx];
			locateNext();
		}
		
		private void locateNext() {
			while (entry == null) {
				idx += 1;
				// Stopping at range leaves entry null, which makes hasNext return false.
				if (idx == range) return;
				entry = table[idx];
			}
		}
		
		public boolean hasNext() { return entry != null; }
		
		public Object next() {
			Node e = entry;
			if (e == null) 
				throw new NoSuchElementException();
			entry = entry.next;
			locateNext();
			return e;
		}
		
		public void remove() {
			Node e = entry;
			entry = e.next;
			locateNext();
			ChainedHashMap.this.remove(e.key);
		}
	}
	
	protected Iterator entryIterator() {
		return new EntryIterator();
	}
}
