package com.obnefen.rmi.impl;

public class RMIClassInfo extends jb
{
	/**
	 * Returns the repository ID for this class, built from the Java
	 * class name.
	 */
	public String getRepositoryID()
	{
		// A class named a.b.C yields "IDL:a/b/C:1.0", dots becoming slashes.
		return "IDL:" + getJavaClass().getName().replace('.', '/') + ":1.0";
	}

	RMIClassInfo(Class javaClass, TypeRepository state)
	{
		super(javaClass, state);
	}

	public void init()
	{
		super.init();
	}

}
