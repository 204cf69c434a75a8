/*
 * Exposes a wrapped ClusteredServerInfo through getters; each call reads the current field, so
 * later changes to the wrapped object show through.
 */
package com.obnefen.eas.api.b;

public class ClusteredServerInfoAdapter
	implements
		t
{
	final ClusteredServerInfo info;
	
	
	public ClusteredServerInfoAdapter(ClusteredServerInfo info)
	{
		this.info = info;
	}
	
	
	public String getDomainName()
	{
		return info.domain;
	}
	
	public String getServerName()
	{
		return info.server;
	}
	
	public int getLoadFactor()
	{
		return info.load_factor;
	}
	
}
