/*
 * Moves EjbMetaDataPolicy references through Any values and CORBA streams as object references.
 * extract and read both pass the reference through narrow, so a null reference comes back as null
 * and an object of another type raises BAD_PARAM. Unlike the other helpers, type() asks the ORB
 * for a new interface TypeCode on each call.
 */
package com.obnefen.eas.api.b;

/**
 * Policy carrying an EjbMetaData value.
 */
public class EjbMetaDataPolicyHelper
{
	public EjbMetaDataPolicyHelper(){}
	
	public static void insert(org.omg.CORBA.Any any,EjbMetaDataPolicy s)
	{
		any.insert_Object(s);
	}
	
	public static EjbMetaDataPolicy extract(org.omg.CORBA.Any any)
	{
		return narrow(any.extract_Object());
	}
	
	public static org.omg.CORBA.TypeCode type()
	{
		// The id string repeats the value returned by id(); changing only one of them would give
		// type() and id() different ids.
		return org.omg.CORBA.ORB.init().create_interface_tc("IDL:com/obnefen/eas/api/cluster/EjbMetaDataPolicy:1.0","EjbMetaDataPolicy");
	}
	
	public static String id()
	{
		return "IDL:com/obnefen/eas/api/cluster/EjbMetaDataPolicy:1.0";
	}
	
	public static EjbMetaDataPolicy read(org.omg.CORBA.portable.InputStream in)
	{
		return narrow(in.read_Object());
	}
	
	public static void write(org.omg.CORBA.portable.OutputStream out,EjbMetaDataPolicy a)
	{
		out.write_Object(a);
	}
	
	/**
	 * Uses a plain instanceof test with no remote call: null yields null, an EjbMetaDataPolicy is
	 * cast and returned, and anything else throws BAD_PARAM.
	 */
	public static EjbMetaDataPolicy narrow(org.omg.CORBA.Object obj)
	{
		if (obj == null)
			return null;
		else if (obj instanceof EjbMetaDataPolicy)
			return (EjbMetaDataPolicy)obj;
		else
			throw new org.omg.CORBA.BAD_PARAM("Narrow failed, not a com.obnefen.eas.api.cluster.EjbMetaDataPolicy");
	}
	
	public void write_Object(org.omg.CORBA.portable.OutputStream out,java.lang.Object o)
	{
		throw new RuntimeException(" not implemented");
	}
	
	public java.lang.Object read_Object(org.omg.CORBA.portable.InputStream in)
	{
		throw new RuntimeException(" not implemented");
	}
	
	public String get_id()
	{
		return id();
	}

	public org.omg.CORBA.TypeCode get_type()
	{
		return type();
	}
}
