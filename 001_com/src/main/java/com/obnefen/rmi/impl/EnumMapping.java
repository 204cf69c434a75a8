/*
 * Marshals enum values as a wide string holding the constant's name: writeValue sends the result
 * of name(), and readValue turns the string back into a constant of the mapped class through the
 * static valueOf.
 */
package com.obnefen.rmi.impl;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Map;

import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public class EnumMapping extends AbstractMapping {

	/**
	 * These stay null if _class_enum is null or the lookup throws; any later call then fails
	 * inside the try blocks below and surfaces as MARSHAL.
	 */
	static Method valueOfMethod = null;
	static Method nameMethod = null;

	// Look up the enum methods reflectively, so this still loads where enums are not available
	static {
		if (_class_enum != null) {
			try {
				valueOfMethod = _class_enum.getMethod("valueOf", new Class[] {
						Class.class,
						String.class });

				nameMethod = _class_enum.getMethod("name", new Class[] {});

			} catch (Exception ex) {
			}
		}
	}

	protected EnumMapping(Class javaClass, TypeRepository repository) {
		super(javaClass, repository);
	}

	public void init() {
		super.init();
	}

	public java.io.Serializable readValue(InputStream input, Map context, Integer wtype) {

		String str = input.read_wstring();

		try {
			// valueOf is static, so the receiver is null; a string that names no constant of
			// _java_class makes the call throw, which is reported as MARSHAL.
			return (Serializable) valueOfMethod.invoke(null, new Object[] { _java_class,
					str });

		} catch (Exception ex) {

			throw new MARSHAL(ex.getMessage());
		}
	}

	public void writeValue(OutputStream output, java.io.Serializable object) {

		try {
			output.write_wstring((String) nameMethod.invoke(object, new Object[] {}));
		} catch (Exception ex) {

			throw new MARSHAL(ex.getMessage());
		}
	}

	/**
	 * Builds a new mapping on every call; nothing is cached here.
	 */
	public static Mapping get(Class type, TypeRepository repository) {
		return new EnumMapping(type, repository);
	}

}
