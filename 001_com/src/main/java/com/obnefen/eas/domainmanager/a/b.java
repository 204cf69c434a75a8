package com.obnefen.eas.domainmanager.a;

/**
 * Windows service set-up of the servers a command creates: on Windows the server can be run as
 * a service through the javaservice configuration written beside its scripts.
 */
public class b {

	/**
	 * A command that can write the service configuration of the server it creates.
	 */
	public interface _anonymous_ {
		/** Whether a service configuration is wanted here (on Windows). */
		public boolean shouldCreateServiceIni();

		/** Writes the default service configuration; false when it failed. */
		public boolean createServiceIni();

		/** Writes targetName from the javaservice template templateName; false when it failed. */
		public boolean createSpecificServiceIni(String templateName, String targetName);
	}

}
