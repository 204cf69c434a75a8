/*
 * Holds one JVM sample as a serializable bean with a plain getter and setter per field; a field
 * that is never set stays zero or null.
 */
package com.obnefen.eas.management3.kernlet.stats;

import java.io.Serializable;
import java.util.Date;

/**
 * One sample of the JVM: the heap size with its bounds and water marks, and
 * the up time. The date is when it was taken.
 */
public class JVMStat implements Serializable
{
	protected Date	date;
	/**
	 * No setter relates heapSize to the bounds or water marks, so a sample holds whatever
	 * combination the sampler stores.
	 */
	protected long	heapSize;
	protected long	heapSizeHighWaterMark;
	protected long	heapSizeLowerBound;
	protected long	heapSizeLowerWaterMark;
	protected long	heapSizeUpperBound;
	protected long	upTime;

	public Date getDate()
	{
		return date;
	}

	/**
	 * The Date object is kept by reference and not copied, so a caller that changes it afterwards
	 * changes this sample.
	 */
	public void setDate(Date date)
	{
		this.date = date;
	}

	public long getHeapSize()
	{
		return heapSize;
	}

	public void setHeapSize(long heapSize)
	{
		this.heapSize = heapSize;
	}

	public long getHeapSizeHighWaterMark()
	{
		return heapSizeHighWaterMark;
	}

	public void setHeapSizeHighWaterMark(long heapSizeHighWaterMark)
	{
		this.heapSizeHighWaterMark = heapSizeHighWaterMark;
	}

	public long getHeapSizeLowerBound()
	{
		return heapSizeLowerBound;
	}

	public void setHeapSizeLowerBound(long heapSizeLowerBound)
	{
		this.heapSizeLowerBound = heapSizeLowerBound;
	}

	public long getHeapSizeLowerWaterMark()
	{
		return heapSizeLowerWaterMark;
	}

	public void setHeapSizeLowerWaterMark(long heapSizeLowerWaterMark)
	{
		this.heapSizeLowerWaterMark = heapSizeLowerWaterMark;
	}

	public long getHeapSizeUpperBound()
	{
		return heapSizeUpperBound;
	}

	public void setHeapSizeUpperBound(long heapSizeUpperBound)
	{
		this.heapSizeUpperBound = heapSizeUpperBound;
	}

	public long getUpTime()
	{
		return upTime;
	}

	public void setUpTime(long upTime)
	{
		this.upTime = upTime;
	}
}
