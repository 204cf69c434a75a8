/*
 * Root of the model types: holds a mutable name, checks in validate that it is non-empty, and
 * keeps the last validation message for callers to read.
 */
package com.obnefen.jaxrpc.i.b.c;

public abstract class Entity implements com.obnefen.jaxrpc.i.b.Validatable {

	protected String name;

	protected String validateErrorMessage;

	public Entity(String name) {
		this.name = name;
	}

	public boolean validate() {
		// Null and empty names both fail; the message is stored, not thrown.
		if (this.name == null || this.name.length() == 0) {
			setValidateErrorMessage("A null value or an empty string was specified as name for an entity");
			return false;
		}

		return true;
	}

	public String getName() {
		return name;
	}

	public void setValidateErrorMessage(String message) {
		this.validateErrorMessage = message;
	}

	public String getValidateErrorMessage() {
		return validateErrorMessage;
	}

	public void addOutputLine(String line) {
		System.out.println(line);
	}

	public String toString() {
		return getName();
	}

	public void setName(String name) {
		this.name = name;
	}
}
