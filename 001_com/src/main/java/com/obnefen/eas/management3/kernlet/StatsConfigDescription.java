package com.obnefen.eas.management3.kernlet;

import java.io.Serializable;

/**
 * One statistic as it is configured: its name ("threadpool", "jvm",
 * "jdbcpool" or "all"), whether it is enabled, the sampling interval in
 * seconds and the number of samples kept.
 */
public class StatsConfigDescription implements Serializable
{
	protected String	name;
	protected boolean	enabled;
	protected int		interval;
	protected int		history;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public int getInterval()
	{
		return interval;
	}

	public void setInterval(int interval)
	{
		this.interval = interval;
	}

	public int getHistory()
	{
		return history;
	}

	public void setHistory(int history)
	{
		this.history = history;
	}
}
