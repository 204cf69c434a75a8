/*
 * Drains an iterator into an ArrayList at construction and serves iteration from that list; size
 * is the count taken during the copy.
 */
package com.obnefen.eas.util.ejb;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;

public class SerializableCollection extends AbstractCollection
	implements Serializable
{
	ArrayList rep = new ArrayList();

	Iterator repItor = null;
	int size = 0;
	

	public SerializableCollection(Iterator itor)
	{
		// Consumes the given iterator, which is exhausted afterwards.
		while(itor.hasNext())
		{
			rep.add(itor.next());
			size++;
		}
	}
	
	/* (non-Javadoc)
	 * @see java.util.Collection#iterator()
	 */
	public Iterator iterator()
	{
		return(rep.iterator());
		
	}

	/* (non-Javadoc)
	 * @see java.util.Collection#size()
	 */
	public int size()
	{
		return size;
	}

}
