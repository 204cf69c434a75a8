package com.obnefen.rmi.impl;

import java.io.IOException;
import java.io.Serializable;
import java.util.Map;

import org.omg.CORBA.portable.IndirectionException;

/**
 * Reads Java data from a CORBA input stream within one value read; values already read are
 * found in the path map by their offset.
 */
class h {
	final org.omg.CORBA_2_3.portable.InputStream in;
	final Map path;

	h(org.omg.CORBA_2_3.portable.InputStream in, Map path) {
		this.in = in;
		this.path = path;
	}

	public int readInt() throws IOException {
		return in.read_long();
	}

	/**
	 * Reads the next value; an indirection to a value of this read is passed on to the caller.
	 */
	public Object readValueObject() throws IOException, IndirectionException {
		Serializable value = in.read_value();
		return value;
	}
}
