/*
 * Declares a multivalued relationship view. Every operation takes KeyValue keys for the entities
 * involved, and MultiCMRSetter uses reassign to replace an owner's collection.
 */
package com.obnefen.eas.ejb.cmp;

import com.obnefen.eas.api.cmp.KeyValue;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public interface MultiCMRView extends z {
	public Collection getCollectionView(KeyValue primaryKey);

	public Set getSetView(KeyValue primaryKey);

	public void reassign(Collection source, KeyValue primaryKey);

	public boolean disconnect(KeyValue source, KeyValue destination);

	public Iterator iterator(KeyValue primaryKey);

	public int count(KeyValue primaryKey);
};
