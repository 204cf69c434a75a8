/*
 * Carries a ClusteredServerInfo as a CORBA Streamable by delegating type, reading and writing to
 * ClusteredServerInfoHelper. _read replaces value with a newly read object instead of filling in
 * the existing one.
 */
package com.obnefen.eas.api.b;

/**
 * Holds information about a clustered/distributed server.
 */
public final class ClusteredServerInfoHolder implements org.omg.CORBA.portable.Streamable
{
	public ClusteredServerInfo value;
	
	public ClusteredServerInfoHolder(){}
	
	public ClusteredServerInfoHolder(ClusteredServerInfo value)
	{
		this.value = value;
	}
	
	public org.omg.CORBA.TypeCode _type()
	{
		return ClusteredServerInfoHelper.type();
	}
	
	public void _read(org.omg.CORBA.portable.InputStream in)
	{
		value = ClusteredServerInfoHelper.read(in);
	}
	
	public void _write(org.omg.CORBA.portable.OutputStream out)
	{
		ClusteredServerInfoHelper.write(out,value);
	}
}
