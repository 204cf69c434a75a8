/*
 * Mutable data record holding a server name, a domain and a load factor; ClusteredServerInfoHelper
 * reads and writes these public fields in the order load_factor, server, domain.
 */
package com.obnefen.eas.api.b;

/**
 * Holds information about a clustered/distributed server.
 */
public final class ClusteredServerInfo implements org.omg.CORBA.portable.IDLEntity
{
	public int    load_factor;
	public String server;
	public String domain;
	
	public ClusteredServerInfo(){}
	public ClusteredServerInfo(
		int    __load_factor,
		String __server,
		String __domain
		)
	{
		load_factor = __load_factor;
		server = __server;
		domain = __domain;
	}
}
