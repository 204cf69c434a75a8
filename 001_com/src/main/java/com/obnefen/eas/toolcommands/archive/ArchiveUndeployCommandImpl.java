/*
 * Undeploys an application from the file-based application repository by invoking its "undeploy"
 * operation through the management bean. The deployment target is built from the server and system
 * names. By default the command then restarts that system with a SystemRestartCommandImpl, which
 * is given the same domain, server, system, management bean and log. The names are set through the
 * setters before execute, and a missing version becomes "default".
 */
package com.obnefen.eas.toolcommands.archive;

import com.obnefen.eas.api.l.h;
import com.obnefen.eas.domainmanager.applicationrepository.DeploymentTargetImpl;
import com.obnefen.eas.toolcommands.AbstractToolCommand;
import com.obnefen.eas.toolcommands.system.SystemRestartCommandImpl;

import javax.management.ObjectName;
import javax.management.j2ee.Management;

public class ArchiveUndeployCommandImpl extends AbstractToolCommand implements h
{
	protected String systemName;
	
	protected String appName;
	
	protected String appVersion;
	
	/**
	 * True by default, so an undeploy is followed by a system restart unless setRestart(false) is
	 * called.
	 */
	protected boolean restart = true;

	public void execute() throws
			Exception
	{
		// Builds the repository's name within the domain; for domain "d1" this gives
		// "d1:j2eeType=ObnefenApplicationRepository,name=filebasedApplicationRepository".
		ObjectName repository = new ObjectName(new StringBuffer().append(this.getDomainName())
				.append(":j2eeType=ObnefenApplicationRepository,name=filebasedApplicationRepository")
				.toString());

		Management managementEJB = null;

		managementEJB = this.getManagementEJB();

		// The argument order must match the signature array element by element: target,
		// application name, version.
		Object argv[] = new Object[] { new DeploymentTargetImpl(this.getServerName(), this
				.getSystemName()), this.getAppName(), this.getAppVersion() };
		// The signature names the DeploymentTarget interface, not DeploymentTargetImpl, because
		// the operation is looked up by its declared parameter types.
		String signature[] = new String[] { com.obnefen.eas.api.applicationrepository.DeploymentTarget.class
				.getName(), "java.lang.String", "java.lang.String" };

		managementEJB.invoke(repository, "undeploy", argv, signature);

		if (this.restart)
		{
			SystemRestartCommandImpl cmd = new SystemRestartCommandImpl();

			cmd.setDomainName(this.getDomainName());
			cmd.setServerName(this.getServerName());
			cmd.setSystemName(this.getSystemName());
			cmd.setManagementEJB(this.getManagementEJB());
			cmd.setManagementCommandLog(this.getManagementCommandLog());

			// The restart runs only when the nested command's own checks pass.
			if (cmd.validate())
				cmd.execute();
		}
	}

	public boolean validate()
	{
		if (this.getSystemName() == null || this.getSystemName().length() == 0)
			this.commandLog.error("System not specified");

		if (this.getAppName() == null || this.getAppName().length() == 0)
			this.commandLog.error("Application name not specified");
		return true;
	}

	public String getAppName()
	{
		return this.appName;
	}

	public String getAppVersion()
	{
		return null == this.appVersion ? "default" : this.appVersion;
	}

	public String getSystemName()
	{
		return this.systemName;
	}

	public void setAppName(String appName)
	{
		this.appName = appName;
	}

	public void setAppVersion(String appVersion)
	{
		this.appVersion = appVersion;
	}

	public void setSystemName(String systemName)
	{
		this.systemName = systemName;
	}

	public boolean isRestart()
	{
		return this.restart;
	}

	public void setRestart(boolean value)
	{
		this.restart = value;
	}
}
