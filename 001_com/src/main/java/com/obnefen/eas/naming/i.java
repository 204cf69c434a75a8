package com.obnefen.eas.naming;

import java.util.NoSuchElementException;

import javax.naming.NamingEnumeration;

/**
 * Enumerates a fixed array, such as the NameClassPairs or Bindings a list call collected.
 */
class i implements NamingEnumeration
{
	private Object[] items;
	private int pos = 0;

	i(Object[] items)
	{
		this.items = items;
	}

	public boolean hasMore()
	{
		return items != null && pos < items.length;
	}

	public Object next()
	{
		return nextElement();
	}

	public boolean hasMoreElements()
	{
		return hasMore();
	}

	public Object nextElement()
	{
		if (!hasMore())
		{
			throw new NoSuchElementException();
		}
		return items[pos++];
	}

	public void close()
	{
		items = null;
	}
}
