/*
 * Drains an iterator into a list at construction and enumerates it once, creating the list
 * iterator lazily on the first call.
 */
package com.obnefen.eas.util.ejb;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

public class SerializableEnumeration implements Enumeration, Serializable
{
	ArrayList rep = new ArrayList();
	int size = 0;
	
	public SerializableEnumeration(Iterator itor)
	{
		while(itor.hasNext())
		{
			rep.add(itor.next());
			size++;
		}
	}
	
	/**
	 * Transient, so after deserialization the enumeration starts again from the first element.
	 */
	transient Iterator repItor = null;
	public boolean hasMoreElements()
	{
		if(repItor==null)
			repItor = rep.iterator();
		return(repItor.hasNext());
	}

	public Object nextElement()
	{
		if(repItor==null)
			repItor = rep.iterator();
		return(repItor.next());
	}

}
