package com.obnefen.eas.domainmanager.applicationrepository;

import com.obnefen.eas.api.applicationrepository.DeploymentTarget;

/**
 * The server and system container an application is deployed to, as handed to the application
 * repository by the deploy and undeploy commands.
 */
public class DeploymentTargetImpl implements DeploymentTarget
{
	private static final long serialVersionUID = 1L;

	protected String serverName;
	protected String systemName;

	public DeploymentTargetImpl(String serverName, String systemName)
	{
		this.serverName = serverName;
		this.systemName = systemName;
	}

	public String getServerName()
	{
		return serverName;
	}

	public String getSystemName()
	{
		return systemName;
	}
}
