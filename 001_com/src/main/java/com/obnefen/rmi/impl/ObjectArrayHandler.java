/*
 * Marshals, copies and prints arrays of reference types. writeValue writes a 32-bit length and
 * then each element through the CORBA 2.3 write_value. readValue mirrors this through the reader
 * from makeCorbaObjectReader and adds the array to path before reading any element. copyObject
 * builds a new array element by element through refMap.
 */
package com.obnefen.rmi.impl;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Map;

import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.portable.IndirectionException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

class ObjectArrayHandler extends e
{
	ObjectArrayHandler(Class arrayClass, Class elementType, TypeRepository replacer) {
		super(arrayClass, elementType, replacer);
	}

	@Override public void writeValue(OutputStream out, Serializable value) {
		// write_value exists only on the CORBA 2.3 stream, so a plain OutputStream here throws
		// ClassCastException.
		org.omg.CORBA_2_3.portable.OutputStream os = (org.omg.CORBA_2_3.portable.OutputStream)out;
		Object[] array = (Object[])value;
		os.write_long(array.length);
		// This cast throws ClassCastException unless the runtime array type is Serializable[] or a
		// subtype of it.
		for (Serializable e : (Serializable[])array) {
			os.write_value(e);
		}
	}

	@Override public Serializable readValue(InputStream is, Map path, Integer wireId) {
		try {
			h reader = makeCorbaObjectReader(is, path, null);
			int length = reader.readInt();
			if (length < 0)
				throw new MARSHAL("Invalid array length: " + length);
			// Array.newInstance gives the result elementType as its runtime component type, not
			// plain Object[].
			Object[] array = (Object[])Array.newInstance(elementType, length);
			path.put(wireId, array);
			for (int i=0; i<length; i++) {
				try { array[i] = reader.readValueObject(); }
				catch (IndirectionException ok) { array[i] = path.get(new Integer(ok.offset)); }
			}
			return (Serializable) array;
		}
		catch (IOException ex) { throw new MARSHAL(ex.getMessage()); }
	}

	/**
	 * Does not actually copy object; instead, each individual field of the
	 * array is copied to a new array.
	 */
	@Override Object copyObject(Object object, final i refMap) {
		final Object[] epicArray = (Object[]) object;
		// The copy keeps the original's runtime component type, and it goes to refMap.put before
		// any element is copied.
		final Object[] newArray = (Object[])Array.newInstance(object.getClass().getComponentType(),epicArray.length);
		refMap.put(object, newArray);

		for (int i=0; i<epicArray.length; i++) {
			try { newArray[i] = refMap.copy(epicArray[i]); } 
			catch (j escapeRecursion) {
				final int arrayPos = i;
				final class Fixup extends d 
				{
					Fixup(Object original) { super(original); }
					public void resolve(Object copy) { newArray[arrayPos] = copy; }
				}
				// Fill in this element once the recursive copy is resolved.
				refMap.registerRecursion(new Fixup(epicArray[i]));
			}
		}
		return newArray;
	}

	@Override void printFields(PrintWriter out, Map knownGood, Object object) {
		Object[] array = (Object[]) object;
		k descriptor = getTypeRepository().getDescriptor(this.elementType);
		
		out.print("length="+array.length+"; ");
		for (int i=0; i<array.length; i++) {
			if (i != 0) out.print(", ");
			// Each element is printed by the descriptor of the declared element type, and
			// knownGood is passed through to it.
			descriptor.print(out, knownGood, array[i]);
		}
	}
}
