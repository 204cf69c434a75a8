package com.obnefen.eas.launcher;

/**
 * Holds the class loader the server's modules are loaded through, so that code loaded outside
 * the kernel reaches it.
 */
public class Launcher
{
	protected static ClassLoader easClassLoader;

	public static void setEASClassLoader(ClassLoader classLoader)
	{
		easClassLoader = classLoader;
	}
}
