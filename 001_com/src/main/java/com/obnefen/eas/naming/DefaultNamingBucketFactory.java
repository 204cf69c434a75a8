package com.obnefen.eas.naming;

import java.util.Hashtable;

import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

/**
 * Keeps the buckets in memory. IDs are numbered from 0 in the order of creation, so the first
 * bucket made, the root, gets RemoteNamingManager.ROOT_ID.
 */
public class DefaultNamingBucketFactory implements NamingBucketFactory
{
	protected Hashtable buckets = new Hashtable();
	protected long nextID = 0;

	public synchronized NamingBucket createNamingBucket(NamingBucket parent, String name) throws NamingException {
		String id = String.valueOf(nextID++);
		NamingBucket nb = new NamingBucket(id, parent, name);
		buckets.put(id, nb);
		return nb;
	}

	public NamingBucket lookupNamingBucket(String id) throws NamingException {
		NamingBucket nb = (id == null ? null : (NamingBucket)buckets.get(id));
		if (nb == null) {
			throw new NameNotFoundException("no naming bucket with ID "+id);
		}
		return nb;
	}

	public void remove(String id) {
		buckets.remove(id);
	}
}
