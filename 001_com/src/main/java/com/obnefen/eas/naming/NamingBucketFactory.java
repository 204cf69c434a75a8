package com.obnefen.eas.naming;

import javax.naming.NamingException;

/**
 * Creates naming buckets and finds them again by their ID.
 */
public interface NamingBucketFactory
{
	/**
	 * Creates a bucket named name below parent (null for the root bucket) and registers it under
	 * a new ID.
	 */
	public NamingBucket createNamingBucket(NamingBucket parent, String name) throws NamingException;

	/**
	 * @throws NamingException if no bucket is registered under id.
	 */
	public NamingBucket lookupNamingBucket(String id) throws NamingException;

	/**
	 * Forgets the bucket registered under id.
	 */
	public void remove(String id);
}
