/*
 * Handles EjbMetaData as a plain short: insert, extract, read and write pass the short straight to
 * the Any or the stream. The TypeCode declares EjbMetaData, with its repository id, as an alias of
 * a primitive type.
 */
package com.obnefen.eas.api.b;

/**
 * A short indicating possible ejb metadata values.
 */
public class EjbMetaDataHelper
{
	public EjbMetaDataHelper(){}
	
	public static void insert(org.omg.CORBA.Any any, short s)
	{
		any.insert_short(s);
	}
	
	public static short extract(org.omg.CORBA.Any any)
	{
		return any.extract_short();
	}
	
	/**
	 * Created once when the class is initialised; insert and extract use insert_short and
	 * extract_short and never this alias TypeCode.
	 */
	private static org.omg.CORBA.TypeCode _type = 
		org.omg.CORBA.ORB.init()
		.create_alias_tc(
				id(),"EjbMetaData",org.omg.CORBA.ORB.init().get_primitive_tc( org.omg.CORBA.TCKind.from_int(2) ) );
	
	public static org.omg.CORBA.TypeCode type()
	{
		return _type;
	}
	
	public String get_id()
	{
		return id();
	}

	public org.omg.CORBA.TypeCode get_type()
	{
		return type();
	}
	
	public void write_Object(org.omg.CORBA.portable.OutputStream out,java.lang.Object o)
	{
		throw new RuntimeException(" not implemented");
	}
	
	public java.lang.Object read_Object(org.omg.CORBA.portable.InputStream in)
	{
		throw new RuntimeException(" not implemented");
	}
	
	public static String id()
	{
		return "IDL:com/obnefen/eas/api/cluster/EjbMetaData:1.0";
	}
	
	/**
	 * The value is exactly one short with no other data around it, so read and write must stay
	 * matched.
	 */
	public static short read(org.omg.CORBA.portable.InputStream in)
	{
		return in.read_short();
	}
	
	public static void write(org.omg.CORBA.portable.OutputStream out,short a)
	{
		out.write_short(a);
	}
}
