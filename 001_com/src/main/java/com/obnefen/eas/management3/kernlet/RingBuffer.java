package com.obnefen.eas.management3.kernlet;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the last <code>size</code> samples added, oldest first. Adding to a
 * full buffer drops the oldest sample; a size of zero or less keeps nothing.
 */
public class RingBuffer
{
	protected LinkedList	data	= new LinkedList();
	protected int			size;

	public RingBuffer(int size)
	{
		this.size = size;
	}

	public synchronized void add(Object sample)
	{
		data.addLast(sample);
		trim();
	}

	/**
	 * Returns a copy of the samples, oldest first.
	 */
	public synchronized List getData()
	{
		return new ArrayList(data);
	}

	public synchronized void clear()
	{
		data.clear();
	}

	/**
	 * A smaller size drops the oldest samples that no longer fit.
	 */
	public synchronized void changeSize(int size)
	{
		this.size = size;
		trim();
	}

	protected void trim()
	{
		while (data.size() > Math.max(size, 0))
		{
			data.removeFirst();
		}
	}
}
