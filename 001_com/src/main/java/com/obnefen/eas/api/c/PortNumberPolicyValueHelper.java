/*
 * Maps the IDL alias PortNumberPolicyValue to a Java int for CORBA. insert and extract move the
 * value into and out of an Any, read and write move it over portable streams, and type() returns
 * one alias typecode built from id().
 */
package com.obnefen.eas.api.c;

import org.omg.CORBA.TypeCode;

public class PortNumberPolicyValueHelper {

	/**
	 * Built once at class load from the singleton ORB, so every call to type() returns this same
	 * instance.
	 */
	private static org.omg.CORBA.TypeCode _type = org.omg.CORBA.ORB.init ().create_alias_tc ( id (),"PortNumberPolicyValue",org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.from_int ( 3 )));

	public static void insert ( org.omg.CORBA.Any a, int that) {
		a.insert_long ( that);
	}

	public static int extract ( org.omg.CORBA.Any a) {
		return a.extract_long ();
	}

	public static TypeCode type () {
		return _type;
	}

	public String get_id () {
		return id ();
	}

	public TypeCode get_type () {
		return type ();
	}

	public void write_Object ( org.omg.CORBA.portable.OutputStream _out, Object obj) {
		 throw new RuntimeException ( " not implemented");
	}

	public Object read_Object ( org.omg.CORBA.portable.InputStream _in) {
		 throw new RuntimeException ( " not implemented");
	}

	public static String id () {
		return "IDL:com/obnefen/eas/api/corba/PortNumberPolicyValue:1.0";
	}

	/**
	 * Reads a CORBA long, mirroring write, so the two must change together.
	 */
	public static int read ( org.omg.CORBA.portable.InputStream istream) {
		return istream.read_long ();
	}

	public static void write ( org.omg.CORBA.portable.OutputStream ostream, int value) {
		ostream.write_long ( value);
	}
}
