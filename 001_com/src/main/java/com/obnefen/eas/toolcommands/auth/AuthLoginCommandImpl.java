/*
 * Stores the user's login and a hashed password for the current server in a properties file in the
 * user's home directory, for later tool commands to reuse. The credentials come from the
 * obnefen.login and obnefen.password system properties; when the login is missing, a call to the
 * server's getSystemContainers operation is made before reading them again. Entries for other
 * servers already in the file are kept, because each key is prefixed with its server host.
 */
package com.obnefen.eas.toolcommands.auth;

import com.obnefen.eas.api.l.i;
import com.obnefen.eas.toolcommands.AbstractToolCommand;
import com.obnefen.eas.util.Util;
import com.obnefen.eas.util.k;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;

import javax.management.ObjectName;

public class AuthLoginCommandImpl extends AbstractToolCommand implements i {
	protected String validatedUsername;
	protected String validatedPassword;

	public void execute() throws Exception {

		validatedUsername = System.getProperty("obnefen.login");
		validatedPassword = System.getProperty("obnefen.password");

		// The ObjectName is built as domain:j2eeType=J2EEServer,name=server from the command's
		// domain and server names; the call's result is ignored, and only its effect on the system
		// properties matters.
		if (validatedUsername == null) {
			// Call "getSystemContainers" on the server, then read the login
			// properties again
			this.getManagementEJB().invoke(
					new ObjectName(this.getDomainName() + ":"
							+ "j2eeType=J2EEServer,name=" + this.getServerName()),
					"getSystemContainers", new Object[0], new String[0]);

			validatedUsername = System.getProperty("obnefen.login");
			validatedPassword = System.getProperty("obnefen.password");
		}

		// validatedPassword must be non-null here. A value starting with the <MD5 hash> marker
		// counts as already stored, so nothing is written.
		if (!validatedPassword.startsWith("<MD5 hash>")) {
			commandLog.info("NOTE: Executing the 'obnefen auth login' command will result in a file named '.triforklogin' beeing created in your home directory. This file contains an encrypted version of the specified login and password. Please keep this file private since, if distributed, it can be used as a management key to you server.");

			Properties obnefenLogin = new Properties();
			File f = new File(System.getProperty("user.home"), ".triforklogin");
			// Existing entries are loaded first so that the rewrite keeps logins for other
			// servers; if loading fails, the file is still rewritten with whatever was read.
			if (f.exists()) {
				FileInputStream fin = null;
				try {
					fin = new FileInputStream(f);
					obnefenLogin.load(fin);
				} catch (IOException e) {
					commandLog.error("Error while reading the eas login file. Please do an 'obnefen auth logout' followed by an 'obnefen auth login' to try to correct this.");
				} finally {
					try {
						if (fin != null)
							fin.close();
					} catch (IOException e) {
						commandLog.error("Error while closing the original login file");
					}
				}
			}

			// Turns the server host into a key prefix: for example host:4000,other:4000 becomes
			// host_4000.other_4000, giving the key host_4000.other_4000obnefen.login. The logout
			// command builds the same prefix to remove these entries.
			String url = Util.getServerHost().replace(':', '_').replace(',', '.');

			// Only the hashed password is stored
			String pwd = k.hashPassword("default", validatedUsername, validatedPassword);

			obnefenLogin.setProperty(url + "obnefen.login", validatedUsername);
			obnefenLogin.setProperty(url + "obnefen.password", pwd);

			FileOutputStream fout = null;
			try {
				// The whole property set is written back, replacing the previous file.
				fout = new FileOutputStream(f);
				obnefenLogin.store(fout, "");
			} catch (IOException e) {
				commandLog.error("Error while writing the login file");
			} finally {
				try {
					if (fout != null)
						fout.close();
				} catch (IOException e) {
					commandLog.error("Error while closing the login file");
				}
			}
		} else {
			commandLog.info("You are already logged in on this server");
		}
	}

	/**
	 * No argument checks are made; execute may always run.
	 */
	public boolean validate() {
		return true;
	}

	/**
	 * Returns the loopback address's host name when host equals the host name of any local address
	 * and a loopback address is among them. Otherwise, or when the local name cannot be resolved,
	 * host is returned unchanged. Each local address is printed to standard output.
	 */
	static String getCanonicalAuthHost(String host) {
		System.out.println("getCanonicalAuthHost(" + host + ")");
		try {
			InetAddress[] iaList = InetAddress
					.getAllByName(InetAddress.getLocalHost().getHostName());
			InetAddress loopback = null;
			boolean foundName = false;
			for (int i = 0; i < iaList.length; i++) {
				System.out.println("local address: "
						+ iaList[i].getHostName());
				if (iaList[i].isLoopbackAddress())
					loopback = iaList[i];
				if (iaList[i].getHostName().equals(host))
					foundName = true;
			}
			if (foundName && loopback != null) {
				return loopback.getHostName();
			}
			return host;
		} catch (UnknownHostException uhe) {
		}
		return host;
	}

}
