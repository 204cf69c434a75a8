package com.obnefen.rmi.impl;

/**
 * Descriptor of a remote interface: its repository id and the IDL names of its operations.
 */
public class jb extends k {

	jb(Class javaClass, TypeRepository repository) {
		super(javaClass, repository);
	}

	public void init() {
		super.init();
	}

	public String getRepositoryID() {
		return "RMI:" + getJavaClass().getName() + ":0000000000000000";
	}
}
