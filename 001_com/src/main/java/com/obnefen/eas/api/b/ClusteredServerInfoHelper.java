/*
 * Converts ClusteredServerInfo to and from CORBA streams and Any values, and supplies its TypeCode
 * and repository id. read and write handle the three fields in one fixed order, and the TypeCode
 * lists its members in that same order. insert and extract are built on write and read. The
 * TypeCode is created once, when the class is initialised.
 */
package com.obnefen.eas.api.b;

/**
 * Holds information about a clustered/distributed server.
 */
public class ClusteredServerInfoHelper
{
	public ClusteredServerInfoHelper(){}
	
	public static void insert(org.omg.CORBA.Any any, ClusteredServerInfo s)
	{
		// The Any's type is set from the struct TypeCode before the fields are written.
		any.type(type());
		write(any.create_output_stream(), s);
	}
	
	public static ClusteredServerInfo extract(org.omg.CORBA.Any any)
	{
		return read(any.create_input_stream());
	}
	
	/**
	 * Built during static initialisation by calling id() and ORB.init(), so any failure in
	 * ORB.init() here prevents the class from initialising.
	 */
	private static org.omg.CORBA.TypeCode _type = 
		org.omg.CORBA.ORB.init()
		.create_struct_tc(
						 id(),"ClusteredServerInfo",
						 new org.omg.CORBA.StructMember[]{
					  new org.omg.CORBA.StructMember(
									 "load_factor",
									 org.omg.CORBA.ORB.init().get_primitive_tc( org.omg.CORBA.TCKind.from_int(3) ),
									 null ),
					  new org.omg.CORBA.StructMember(
									 "server",
									 org.omg.CORBA.ORB.init().create_string_tc(0),
									 null ),
					  new org.omg.CORBA.StructMember(
									 "domain",
									 org.omg.CORBA.ORB.init().create_string_tc(0),
									 null ) });
	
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
		return "IDL:com/obnefen/eas/api/cluster/ClusteredServerInfo:1.0";
	}
	
	public static ClusteredServerInfo read(org.omg.CORBA.portable.InputStream in)
	{
		ClusteredServerInfo a = new ClusteredServerInfo();
		
		// The fields must be read in the order write emits them; swapping server and domain in
		// either method would exchange their values on the other side.
		a.load_factor = in.read_long(); 
		a.server = in.read_string(); 
		a.domain = in.read_string(); 
		
		return a;
	}
	
	/**
	 * For load_factor 5, server "s1" and domain "d1", the output holds a long 5, then "s1", then
	 * "d1".
	 */
	public static void write(org.omg.CORBA.portable.OutputStream out,ClusteredServerInfo a)
	{
		out.write_long(a.load_factor);
		out.write_string(a.server);
		out.write_string(a.domain);
	}
}
