/*
 * Holds a type's IDL name, Java name and owning TypeRepository as plain fields; the setters are
 * protected, so only subclasses and classes in this package can assign them.
 */
package com.obnefen.rmi.impl;

public class TypeNames {

	protected String idl_name;
	protected String java_name;
	protected TypeRepository repository;

	protected void setIDLName(String idl_name) {

		this.idl_name = idl_name;
	}

	public String getIDLName() {

		return idl_name;
	}

	protected void setJavaName(String java_name) {

		this.java_name = java_name;
	}

	public String getJavaName() {

		return java_name;
	}

	protected void setTypeRepository(TypeRepository repository) {

		this.repository = repository;
	}

	public TypeRepository getTypeRepository() {

		return repository;
	}
}
