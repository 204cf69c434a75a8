/*
 * Shared base for wrappers around a java.lang.Class: it holds the class, reports a null class as
 * invalid and derives the simple name from the class name.
 */
package com.obnefen.jaxrpc.i.b.b;

import com.obnefen.jaxrpc.i.b.Validatable;

public abstract class ReflectedBase implements Validatable {
	protected Class _class;
	protected String validateErrorMessage;

	public ReflectedBase(Class class1) {
		_class = class1;
	}

	public boolean validate() {
		if (_class == null) {
			setValidateErrorMessage("The specified class was null");
			return false;
		} else {
			return true;
		}
	}

	public String getName() {
		// Keeps the text after the last dot, so java.lang.String becomes String.
		String[] split = _class.getName().split("\\.");
		return split[split.length - 1];
	}

	public void setValidateErrorMessage(String string) {
		validateErrorMessage = string;
	}

	public String getValidateErrorMessage() {
		return validateErrorMessage;
	}

	/**
	 * Writes straight to standard output rather than to any collected log.
	 */
	public void addOutputLine(String string) {
		System.out.println(string);
	}
	
	public String toString() {
		return getName();
	}

	public void setName(String string) {
		throw new UnsupportedOperationException("");
	}
}
