/*
 * Holds one JDBC pool sample as a serializable bean with a plain getter and setter per field and
 * no checks, so the caller fills in every field itself; a field left unset stays zero or null.
 */
package com.obnefen.eas.management3.kernlet.stats;

import java.io.Serializable;
import java.util.Date;

/**
 * One sample of a JDBC pool: used, free and maximum pooled connections. The
 * date is when it was taken.
 */
public class JDBCPoolStat implements Serializable
{
	/**
	 * Null until setDate is called; the object is stored by reference, so changing it later
	 * changes the sample.
	 */
	protected Date	date;
	protected long	usedPooledConnections;
	protected long	freePooledConnections;
	protected long	maxPooledConnections;

	public Date getDate()
	{
		return date;
	}

	public void setDate(Date date)
	{
		this.date = date;
	}

	public long getUsedPooledConnections()
	{
		return usedPooledConnections;
	}

	public void setUsedPooledConnections(long usedPooledConnections)
	{
		this.usedPooledConnections = usedPooledConnections;
	}

	public long getFreePooledConnections()
	{
		return freePooledConnections;
	}

	public void setFreePooledConnections(long freePooledConnections)
	{
		this.freePooledConnections = freePooledConnections;
	}

	public long getMaxPooledConnections()
	{
		return maxPooledConnections;
	}

	public void setMaxPooledConnections(long maxPooledConnections)
	{
		this.maxPooledConnections = maxPooledConnections;
	}
}
