/*
 * Removes the current server's entries from the login file in the user's home directory and leaves
 * other servers' entries in place. Keys are matched by the same host prefix that the login command
 * writes. When no entries remain the file is deleted; otherwise it is rewritten. No management
 * connection is needed.
 */
package com.obnefen.eas.toolcommands.auth;

import com.obnefen.eas.api.l.j;
import com.obnefen.eas.toolcommands.AbstractToolCommand;
import com.obnefen.eas.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

public class AuthLogoutCommandImpl extends AbstractToolCommand implements j {
	@Override
	public void execute() throws Exception {
		File f = new File(System.getProperty("user.home"), ".triforklogin");
		if (f.exists()) {
			Properties original = new Properties();
			Properties newProps = new Properties();

			FileInputStream fin = null;
			try {
				fin = new FileInputStream(f);
				// If loading fails, original holds only what was read, so the file may be deleted
				// or rewritten without the entries that were not read.
				original.load(fin);
			} catch (IOException e) {
				commandLog.error("Error while reading the eas login file. Please do an 'eas logout' followed by an 'eas login' to try to correct this.");
			} finally {
				try {
					if (fin != null)
						fin.close();
				} catch (IOException e) {
					commandLog.error("Error while closing the original login file");
				}
			}

			String host = Util.getServerHost().replace(':', '_').replace(',', '.');

			// Keep only the entries that belong to other servers
			for (Enumeration en = original.propertyNames(); en
					.hasMoreElements();) {
				String key = (String) en.nextElement();
				// Matching is a plain prefix test on the transformed host; for example, host_4000
				// removes both host_4000obnefen.login and host_4000obnefen.password.
				if (!key.startsWith(host)) {
					newProps.setProperty(key, original.getProperty(key));
				}
			}

			if (!newProps.propertyNames().hasMoreElements()) {
				if (f.delete())
					commandLog.info("Logged out successfully");
				else
					commandLog.error("Could not delete login file");
			} else {
				FileOutputStream fout = null;
				try {
					fout = new FileOutputStream(f);
					newProps.store(fout, "");
				} catch (IOException e) {
					commandLog.error("Error while writing the new login file");
				} finally {
					try {
						if (fout != null)
							fout.close();
					} catch (IOException e) {
						commandLog.error("Error while closing the new login file");
					}
				}
				commandLog.info("Logged out successfully");
			}
		} else {
			commandLog.info("You were not logged in");
		}
	}
	
	public boolean validate()
	{
		return true;
	}
	
	/**
	 * Reports that this command does not need the management EJB, since execute only touches the
	 * local file.
	 */
	public boolean requiresManagementEJB()
	{
		return false;
	}	
}
