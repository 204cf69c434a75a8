package com.obnefen.eas.api.b;

/**
 * Reads the class name a tagged profile carries as a CDR string.
 */
public class a {

	public static String read(org.omg.CORBA.portable.InputStream in) {
		return in.read_string();
	}
}
