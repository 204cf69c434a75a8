/*
 * Invokes "installKernlet" on the server's management bean with the kernlet's name, class,
 * properties and reinstall flag, then logs whether it installed or reinstalled. validate requires
 * a name and a class. getServerObjectName is shared with the list and uninstall commands.
 */
package com.obnefen.eas.toolcommands.kernlet;

import com.obnefen.eas.api.l.U;
import com.obnefen.eas.toolcommands.AbstractToolCommand;

import java.util.Properties;

import javax.management.ObjectName;

/**
 * Installs a kernlet in a server's kernlet tree, or replaces an installed one when reinstall is
 * set; the server picks it up on its next start.
 */
public class KernletInstallCommandImpl extends AbstractToolCommand implements U {

	protected String kernletName;
	protected String kernletClassName;
	/**
	 * The setter replaces null with an empty set, so the bean gets a Properties object even when
	 * none was given.
	 */
	protected Properties kernletProperties = new Properties();
	protected boolean reinstall = false;

	public void execute() throws Exception {
		// Boolean.TYPE.getName() is "boolean", matching a primitive parameter while the flag
		// travels as a Boolean.
		getManagementEJB().invoke(getServerObjectName(getDomainName(), getServerName()), "installKernlet",
				new Object[] { kernletName, kernletClassName, kernletProperties, Boolean.valueOf(reinstall) },
				new String[] { String.class.getName(), String.class.getName(), Properties.class.getName(),
						Boolean.TYPE.getName() });
		// Reached only when invoke returns without throwing, so a failed install logs nothing
		// here.
		commandLog.info((reinstall ? "Reinstalled" : "Installed") + " kernlet \"" + kernletName + "\"");
	}

	public boolean validate() {
		if (kernletName == null || kernletName.length() == 0) {
			commandLog.error("No kernlet name specified");
			return false;
		}
		if (kernletClassName == null || kernletClassName.length() == 0) {
			commandLog.error("No kernlet class specified");
			return false;
		}
		return true;
	}

	/** The server's management bean, which keeps its kernlet tree. */
	static ObjectName getServerObjectName(String domainName, String serverName) throws Exception {
		// For domain "dom" and server "srv" this gives "dom:j2eeType=J2EEServer,name=srv".
		return new ObjectName(domainName + ":j2eeType=J2EEServer,name=" + serverName);
	}

	public String getKernletName() {
		return kernletName;
	}

	public void setKernletName(String kernletName) {
		this.kernletName = kernletName;
	}

	public Properties getKernletProperties() {
		return kernletProperties;
	}

	public void setKernletProperties(Properties kernletProperties) {
		this.kernletProperties = kernletProperties == null ? new Properties() : kernletProperties;
	}

	public String getKernletClassName() {
		return kernletClassName;
	}

	public void setKernletClassName(String kernletClassName) {
		this.kernletClassName = kernletClassName;
	}

	public boolean getReinstall() {
		return reinstall;
	}

	public void setReinstall(boolean reinstall) {
		this.reinstall = reinstall;
	}
}
