/*
 * Drains an iterator into an ArrayList and exposes it through AbstractSet, whose equals and
 * hashCode then work over these elements.
 */
package com.obnefen.eas.util.ejb;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Iterator;

public class SerializableSet
	extends AbstractSet implements Serializable
{
	ArrayList rep = new ArrayList();

	Iterator repItor = null;
	int size = 0;


	/**
	 * Elements are added as the iterator yields them, with no check against those already stored.
	 */
	public SerializableSet(Iterator itor)
	{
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
