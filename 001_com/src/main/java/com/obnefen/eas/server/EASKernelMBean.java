/*
 * Declares the kernel's management operations: start time, uptime and memory figures, version,
 * system properties, a text dump for a named system, garbage collection, shutdown and adding a
 * library to the class path.
 */
package com.obnefen.eas.server;

import java.util.Date;

/**
 * Management view of the running server kernel.
 */
public interface EASKernelMBean
{
	public Date getStartTime();

	public long getUpTime();

	public long getTotalMemory();

	public long getFreeMemory();

	public long getUsedMemory();

	public String getUsedMemoryString();

	public String getVersion();

	public String getSystemProperty(String property);

	public String getSystemDump(String systemName);

	public void gc();

	public void shutdown();

	public void addLibraryToClassPath(String library, boolean sharedLibrary);
}
