package com.obnefen.eas.server;

import java.io.File;

/**
 * Checks the licence of a trial server before the kernel boots. No licence key is issued for
 * this build, so every check refuses and the kernel does not start.
 */
public class LicenseChecker
{
	/**
	 * Refuses with a SecurityException that names the licence file looked for in the install's
	 * config directory.
	 */
	public static void validate(char[] licenseFileName)
	{
		File licenseFile = new File(new File(System.getProperty("obnefen.install.dir"), "config"), new String(licenseFileName));
		if (!licenseFile.exists())
		{
			throw new SecurityException("No licence: " + licenseFile + " not found");
		}
		throw new SecurityException("The licence in " + licenseFile + " is not valid for this server");
	}
}
