/*
 * Derives the IDL repository id for an exception class from its Java class name and caches it.
 */
package com.obnefen.rmi.impl;

public class ExceptionMapping extends AbstractMapping {

	ExceptionMapping(Class clazz, TypeRepository repository) {
		super(clazz, repository);
	}

	/**
	 * Stays null until the first getExceptionRepositoryID call fills it.
	 */
	String ex_repid = null;

	public String getExceptionRepositoryID() {

		if (ex_repid == null) {

			init_repid();
		}

		return ex_repid;
	}

	// Builds the IDL repository id: "FooException" becomes "FooEx", other names get "Ex" appended
	void init_repid() {

		String class_name = getJavaClass().getName();

		String exception_name = null;

		if (class_name.endsWith("Exception")) {

			// Cutting 7 of the 9 characters of "Exception" keeps "Ex": com.a.FooException gives
			// IDL:com/a/FooEx:1.0.
			exception_name = class_name.substring(0, class_name.length() - 7);
		} else {

			exception_name = class_name + "Ex";
		}

		ex_repid = "IDL:" + exception_name.replace('.', '/') + ":1.0";
	}
}
