package com.obnefen.rmi.impl;

/**
 * Base of the mappings of special value classes (enums, exceptions).
 */
public class AbstractMapping extends k implements Mapping {

	/** java.lang.Enum, or null where enums are not available. */
	static final Class _class_enum;

	static {
		Class c = null;
		try {
			c = Class.forName("java.lang.Enum");
		} catch (ClassNotFoundException ex) {
		}
		_class_enum = c;
	}

	protected AbstractMapping(Class javaClass, TypeRepository repository) {
		super(javaClass, repository);
	}

	public void init() {
		super.init();
	}
}
