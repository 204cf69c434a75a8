/*
 * Reads, writes, copies and prints float[] values on CORBA streams, in the form of a 32-bit length
 * followed by that many floats. readValue registers the new array in path under wireId before it
 * fills the elements.
 */
package com.obnefen.rmi.impl;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Map;

import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

class FloatArrayHandler  extends e
{
	FloatArrayHandler(Class arrayClass, Class elementType, TypeRepository replacer) {
		super(arrayClass, elementType, replacer);
	}

	@Override
	public Serializable readValue(InputStream in, Map path, Integer wireId) {
		int length = in.read_long();
		// A negative count is rejected with MARSHAL before any array is allocated, so a bad length
		// never reaches new float[].
		if (length < 0)
			throw new MARSHAL("Invalid array length: " + length);
		float[] array = new float[length];
		path.put(wireId, array); // We can do this immediately for primitives
		for (int i=0; i<array.length; i++)
			array[i] = in.read_float();
		return array;
	}
	
	@Override
	public void writeValue(OutputStream out, Serializable value) {
		float[] array = (float[]) value;
		out.write_long(array.length);
		for (int i=0; i<array.length; i++) 
			out.write_float(array[i]);
		return;
	}
	
	@Override
	Object copyObject(Object object, i refMap) {
		float[] array = (float[]) object;
		if (array.length == 0)
			return object;  // We can reuse empty arrays
		
		// Cloning copies every float; the original and the clone are then handed to refMap.put,
		// while an empty array is returned unregistered.
		Object dupe = array.clone();
		refMap.put(object, dupe);
		return dupe;
	}

	@Override void printFields(PrintWriter out, Map knownGood, Object object) {
		float[] array = (float[]) object;
		getTypeRepository().getDescriptor(this.elementType);
		
		// Prints, for example, "length=3; 0.5, 1.0, 2.0".
		out.print("length="+array.length+"; ");
		for (int i=0; i<array.length; i++) {
			if (i != 0) out.print(", ");
			out.print(array[i]);
		}
	}
}
