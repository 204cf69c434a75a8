package com.obnefen.eas.util;

import com.obnefen.eas.api.l.bb;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;

import org.apache.log4j.Category;

public class Versions {
	private static final Category log;

	static {
		log = Category.getInstance(Versions.class.getName());
	}

	/**
	 * Stores the current version properties to the file.
	 * 
	 * @param versionPropertiesFile The file to store <i>major</i>, <i>minor</i> and <i>build</i> in.
	 */
	public static void storeVersionProperties(File versionPropertiesFile)
			throws Exception {
		Properties prop = new Properties();

		// if the server it not in devel mode - save the properties
		if (Util.isProductionRelease()) {
			// Only exact "major.minor.build" versions fill the properties; otherwise an empty
			// properties file is still written.
			String[] res = Util.getVersion().split("\\.");

			if (res.length == 3) {
				prop.setProperty("major", res[0]);
				prop.setProperty("minor", res[1]);
				prop.setProperty("build", res[2]);
			}

			// The output stream is never closed.
			prop.store(new FileOutputStream(versionPropertiesFile), "");
		}
	}

	/**
	 * Gets the domain version, it is used to verify if the server start with
	 * the current domain.
	 * 
	 * @return The domainVersion
	 */
	public static String getDomainVersion()
	{
		// The value is cached in the system property, so it is computed at most once unless
		// isDomainValid overwrites it.
		String domainVersion	= System.getProperty("domainVersion", null);
		
		if (domainVersion == null)
		{
			B vb    = new B(null);
			domainVersion = vb.getDomainVersion();
			System.setProperty("domainVersion", domainVersion);
		}
		
		return domainVersion;
	}

	/**
	 * Returns whether the domain is valide. The domain is deemed valid if the version in domainVersion is no older
	 * than the current server version.
	 * 
	 * @param domainVersion
	 *            The version of the domain to verify.
	 * @param logger
	 *            Logger for warnings and errors.
	 * @return True if the domain is valid.
	 */
	public static boolean isDomainValid(String domainVersion, bb logger)
	{    
		if (!Util.isProductionRelease())
			return true;

		B vb = new B(domainVersion);

		// Save the server domain version
		System.setProperty("domainVersion", vb.getDomainVersion());

		// Only the 4.1.1 domain version is checked
		if ("4.1.1".equals(domainVersion))
			switch (checkVersion(vb)) {
				case -1:
					logger.info("Warning: The domain version ("
							+ vb.getDomainVersion()
							+ ") is larger than the server version ("
							+ vb.getServerVersion()
							+ "). This may cause problems.");

					return true;
				case 0:
					return true;
				case 1:
					logger.info("ERROR: The domain has been created with an older server version ("
									+ vb.getDomainVersion()
									+ "). This server version needs a domain created with at least a 4.1.1 version.");

					return false;
				case 2:
					logger.info("Warning: The domain version ("
							+ vb.getDomainVersion()
							+ ") is created with an unofficial Obnefen release. This may cause problems.");

					return true;
			}

		return true;
	}

	/**
	 * Checks that the domain version is OK.
	 * <p>
	 * 0 is returned if both versions are equal.
	 * <p>
	 * 1 is returned if the domain version is lower than the server version.
	 * <p>
	 * -1 is returned if the domain version is higher than the server version.
	 * <p>
	 * 2 is returned if the domain or the server version could not be obtained.
	 * 
	 * @return the result of the comparison
	 */
	protected static int checkVersion(B vb) 
	{
		// No build version
		if (vb.domainBuildVersion == -1 || vb.serverBuildVersion == -1)
			return 2;

		// Check major versions
		if (vb.domainMajorVersion != vb.serverMajorVersion)
			return (vb.domainMajorVersion < vb.serverMajorVersion) ? 1 : -1;

		// Check minor versions
		if (vb.domainMinorVersion != vb.serverMinorVersion)
			return (vb.domainMinorVersion < vb.serverMinorVersion) ? 1 : -1;

		// Check build versions
		if (vb.domainBuildVersion != vb.serverBuildVersion)
			return (vb.domainBuildVersion < vb.serverBuildVersion) ? 1 : -1;

		// Example: domain 4.1.1 against server 4.1.35 differs only in build, and 1 is less than
		// 35, so the result is 1.
		return 0;
	}
}
