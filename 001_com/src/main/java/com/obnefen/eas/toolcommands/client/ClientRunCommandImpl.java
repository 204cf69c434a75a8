/*
 * Runs an application client through ClientKernel.run, passing on the bundle, class name, inflate
 * directory, exit flags and arguments as they were set. If a splash file is given, its screen is
 * shown first and then disposed in a finally block, so it closes even when the client throws.
 * validate accepts the command when either a bundle or a class name is set, and when both are set
 * both are passed.
 */
package com.obnefen.eas.toolcommands.client;

import com.obnefen.eas.api.l.p;
import com.obnefen.eas.client.ClientKernel;
import com.obnefen.eas.toolcommands.AbstractToolCommand;
import com.obnefen.eas.util.SplashScreen;

import java.io.File;

/**
 * Runs an application client in this process: a client bundle, or a class's main method, in the
 * client container.
 */
public class ClientRunCommandImpl extends AbstractToolCommand implements p {

	protected String clientBundle;
	protected String className;
	/**
	 * Starts empty so ClientKernel.run gets an array when no arguments are given, unless
	 * setClientArgs sets null.
	 */
	protected String[] clientArgs = new String[0];
	/**
	 * Both flags default to true and are passed to ClientKernel.run unchanged.
	 */
	protected boolean exit = true;
	protected boolean allowexit = true;
	protected File splash;
	/**
	 * Left null unless set; null is passed on as it is.
	 */
	protected File inflateDir;

	public void execute() throws Exception {
		if (splash != null) {
			SplashScreen.show(splash.toURL());
		}
		try {
			ClientKernel.run(clientBundle, className, inflateDir, allowexit, exit, clientArgs);
		} finally {
			// Runs whether the client ended normally or threw.
			SplashScreen.dispose();
		}
	}

	/** A client bundle or a class name is needed. */
	public boolean validate() {
		if ((clientBundle == null || clientBundle.length() == 0)
				&& (className == null || className.length() == 0)) {
			commandLog.error("No client bundle or class name specified");
			return false;
		}
		return true;
	}

	/** The client runs in this process, not through the management EJB. */
	public boolean requiresManagementEJB() {
		return false;
	}

	public boolean isAllowexit() {
		return allowexit;
	}

	public void setAllowexit(boolean allow) {
		this.allowexit = allow;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getClientBundle() {
		return clientBundle;
	}

	public void setClientBundle(String clientBundle) {
		this.clientBundle = clientBundle;
	}

	public boolean isExit() {
		return exit;
	}

	public void setExit(boolean exit) {
		this.exit = exit;
	}

	public String[] getClientArgs() {
		return clientArgs;
	}

	public void setClientArgs(String[] clientArgs) {
		this.clientArgs = clientArgs;
	}

	public File getSplash() {
		return splash;
	}

	public void setSplash(File file) {
		this.splash = file;
	}

	public File getInflateDir() {
		return inflateDir;
	}

	public void setInflateDir(File inflateDir) {
		this.inflateDir = inflateDir;
	}
}
