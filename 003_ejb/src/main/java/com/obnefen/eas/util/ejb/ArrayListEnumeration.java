/*
 * Copies an ArrayList into an array once, then enumerates that snapshot in order, so later changes
 * to the list are not seen.
 */
package com.obnefen.eas.util.ejb;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;

public class ArrayListEnumeration implements Enumeration, Serializable {
	
	protected Object[] elements;
	int index = 0;

	public ArrayListEnumeration(ArrayList al)
	{
		elements = new Object[al.size()];
		al.toArray(elements);
	}
	
	public boolean hasMoreElements() {
		if(index < elements.length)
			return true;
		return false;
	}

	public Object nextElement() {
		// Past the last element, indexing throws ArrayIndexOutOfBoundsException.
		return elements[index++];
	}

}
