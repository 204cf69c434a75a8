/*
 * Keeps a tree of naming buckets and serves RemoteNamingManager calls against it. A
 * NamingBucketFactory creates the buckets and maps their IDs back to them. Every operation starts
 * from the bucket whose ID is passed as base, resolves the name's prefix through nested buckets
 * with getBucket, and acts on the last component. The constructor creates the root bucket, which
 * installs the default factory, so the factory is fixed from construction on. Buckets returned by
 * lookup leave as ContextReference objects that carry only their ID.
 */
package com.obnefen.eas.naming;

import java.util.ArrayList;

import javax.naming.InvalidNameException;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

import org.apache.log4j.Category;

public class LocalNamingManager implements RemoteNamingManager
{
	static private final Category log = Category.getInstance(LocalNamingManager.class.getName());

	protected NamingBucketFactory bucketFactory;

	public LocalNamingManager() throws NamingException {
		// The root is created with a null parent and an empty name; name() reaches it as the last
		// parent.
		getNamingBucketFactory().createNamingBucket(null, "");
	}

	public void setNamingBucketFactory(NamingBucketFactory factory) {
		// The factory can be set only once. The constructor has already assigned the default
		// factory through getNamingBucketFactory, so a later call here throws
		// IllegalStateException.
		if (bucketFactory == null) {
			bucketFactory = factory;
		}
		else {
			throw new IllegalStateException("NamingBucketFactory already assigned");
		}
	}

	protected NamingBucketFactory getNamingBucketFactory() {
		if (bucketFactory == null) {
			setNamingBucketFactory(new DefaultNamingBucketFactory());
		}
		return bucketFactory;
	}

	protected NamingBucket getBucket(String id) throws NamingException {
		return getNamingBucketFactory().lookupNamingBucket(id);
	}

	/**
	 * Descends one component at a time; ic counts the components that resolved to buckets, so ic
	 * equals name.size() only if the whole prefix consists of buckets.
	 */
	protected NamingBucket getBucket(String base, Name name) throws NamingException {
		NamingBucket nb = getBucket(base);
		int ic = 0;

		for (int i=0,n=name.size();i<n;++i,++ic) {
			Object x = nb.get(name.get(i));

			if (x == null || !(x instanceof NamingBucket)) {
				break;
			}

			nb = (NamingBucket)x;
		}

		// verify entire path
		if (ic < name.size()) {
			// For a/b/c where a is a bucket and b is a plain object, ic is 1 and the message reads
			// "a/b not a context; while parsing a/b/c".
			StringBuffer sb = new StringBuffer();
			for (int i=0;i<=ic;++i) {
				sb.append(name.get(i));
				if (i < ic) {
					sb.append("/");
				}
			}
			sb.append(" not a context; while parsing ");
			sb.append(name.toString());

			throw new InvalidNameException(sb.toString());
		}

		return nb;
	}

	public String createNamingBucket(String base, Name name) throws NamingException {
		if (name == null || name.isEmpty()) {
			throw new InvalidNameException("Empty name");
		}
		else {
			// A one-component name uses the base bucket directly; a longer name first resolves
			// every component but the last, and each of those must be a bucket.
			NamingBucket nb = (name.size() > 1 ? getBucket(base, name.getPrefix(name.size()-1)) : getBucket(base));

			String n = name.get(name.size()-1);

			Object x = nb.get(n);
			if (x == null) {
				NamingBucket newNB = this.bucketFactory.createNamingBucket(nb, n);
				nb.bind(n, newNB);

				return newNB.getID();
			}
			else {
				throw new NameAlreadyBoundException(new StringBuffer().append(name.toString()).append(" already bound").toString());
			}
		}
	}

	public Object lookup(String base, Name name) throws NamingException {
		if (log.isDebugEnabled()) {
			log.debug("lookup nbID="+base+", name="+name);
		}

		if (name == null || name.isEmpty()) {
			// A null or empty name returns this manager itself, not a bucket.
			return this;
		}
		else {
			NamingBucket nb = (name.size() == 1 ? getBucket(base) : getBucket(base, name.getPrefix(name.size()-1)));
			Object x = nb.get(name.get(name.size()-1));

			// A bucket is replaced by a ContextReference holding its ID so that later calls can
			// address it by ID. Nothing is thrown for an unbound name: the result of nb.get is
			// returned as is.
			if (x instanceof NamingBucket) {
				x = new ContextReference(((NamingBucket)x).getID());
			}

			return x;
		}
	}

	public void bind(String base, Name name, Object object) throws NamingException {
		if (name == null || name.isEmpty()) {
			throw new InvalidNameException("Empty name");
		}
		else {
			NamingBucket nb = (name.size() == 1 ? getBucket(base) : getBucket(base, name.getPrefix(name.size()-1)));

			String n = name.get(name.size()-1);

			Object x = nb.get(n);
			// bind refuses a name that is already present, whereas rebind overwrites without
			// checking.
			if (x == null) {
				nb.bind(n, object);
			}
			else {
				throw new NameAlreadyBoundException(name.toString());
			}
		}
	}

	public void rebind(String base, Name name, Object object) throws NamingException {
		if (name == null || name.isEmpty()) {
			throw new InvalidNameException("Empty name");
		}
		else {
			NamingBucket nb = (name.size() == 1 ? getBucket(base) : getBucket(base, name.getPrefix(name.size()-1)));

			String n = name.get(name.size()-1);

			nb.bind(n, object);
		}
	}

	public Object removeBinding(String base, Name name) throws NamingException {
		if (name == null || name.isEmpty()) {
			throw new InvalidNameException("Empty name");
		}
		else {
			NamingBucket nb = (name.size() == 1 ? getBucket(base) : getBucket(base, name.getPrefix(name.size()-1)));

			Object x = nb.remove(name.get(name.size()-1));

			// The removed sub-bucket is freed and dropped from the factory by its ID.
			if (x instanceof NamingBucket) {
				NamingBucket xnb = (NamingBucket)x;
				xnb.free();

				this.getNamingBucketFactory().remove(xnb.getID());
			}

			return x;
		}
	}

	public void rename(String base, Name oldName, Name newName) throws NamingException {
		NamingBucket nb1 = null;
		NamingBucket nb2 = null;

		// Both parent buckets are resolved before any change, so an invalid path on either side
		// throws with nothing moved.
		nb1 = (oldName.size() == 1 ? getBucket(base) : getBucket(base, oldName.getPrefix(oldName.size()-1)));
		nb2 = (newName.size() == 1 ? getBucket(base) : getBucket(base, newName.getPrefix(newName.size()-1)));

		String on = oldName.get(oldName.size()-1);
		String nn = newName.get(newName.size()-1);
		Object old = nb1.get(on);

		if (old == null) {
			throw new NameNotFoundException(new StringBuffer().append(oldName.toString()).append(" not found").toString());
		}
		else if (nb2.get(nn) != null) {
			throw new NameAlreadyBoundException(new StringBuffer().append(newName.toString()).append(" already bound").toString());
		}
		else {
			nb1.remove(on);
			nb2.bind(nn, old);

			if (old instanceof NamingBucket) {
				NamingBucket oldnb = (NamingBucket)old;
				// The moved bucket's parent and name are updated so that name() reports its new
				// path.
				oldnb.setParent(nb2);
				oldnb.setName(nn);
			}
		}
	}

	public String[] getBindingNames(String base, Name name) throws NamingException {
		return null;
	}

	public String[] name(String base) throws NamingException {
		NamingBucket nb = getBucket(base);
		ArrayList nameList = new ArrayList();

		// Walks up the parents and prepends each name, so the array runs from the root down to the
		// bucket itself.
		for (; nb != null; nb = nb.getParent()) {
			nameList.add(0, nb.getName());
		}

		String[] names = new String[nameList.size()];
		nameList.toArray(names);

		return names;
	}

	public String[] getNames(String base) throws NamingException {
		NamingBucket nb = getBucket(base);
		return nb.getNames();
	}
}
