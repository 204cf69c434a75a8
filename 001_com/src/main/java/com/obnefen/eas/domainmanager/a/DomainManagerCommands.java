package com.obnefen.eas.domainmanager.a;

import com.obnefen.eas.util.SplashScreen;

import java.io.File;
import java.util.Properties;

public class DomainManagerCommands
{
	public static void removeServerFromDomainFromCmdLine(String installDir, String domainName, String serverName)
	{
		// Create the config command
		RemoveDomainCommand command = new RemoveDomainCommand();

		// Set the config command type
		command.setCommandType(RemoveDomainCommand.REMOVE_SERVER_FROM_DOMAIN);

		// Set the domain name
		command.setDomainName(domainName);

		// The server to remove
		command.addServerDef(serverName, false);

		// The domain lives in a subdirectory named after the domain, e.g. installDir "/opt/eas"
		// and domain "prod" give "/opt/eas/prod".
		File domainInstallDir = new File(new File(installDir), domainName);
		// Set the installation directory
		command.setInstallDir(domainInstallDir.getPath());

		// Remove the server
		command.execute();
	}

	public static void removeDomainFromCmdLine(String installDir, String domainName)
	{
		// Create the remove command
		RemoveDomainCommand command = new RemoveDomainCommand();

		// Set the config command type
		command.setCommandType(RemoveDomainCommand.REMOVE_DOMAIN);

		// Set the domain name
		command.setDomainName(domainName);

		// Same layout as the other commands: installDir joined with domainName.
		File domainInstallDir = new File(new File(installDir), domainName);
		// Set the installation directory
		command.setInstallDir(domainInstallDir.getPath());
        
		// Remove the domain
		command.execute();
	}

	/**
	 * The server is added as a non-admin server, so the domain is expected to have its admin
	 * server already.
	 */
	public static void addServerToDomainFromCmdLine(String installDir, String domainName, String serverName, Properties config)
	{
		// Create the config command
		i command = new i(config);

		// Set the config command type
		command.setCommandType(i.ADD_SERVER_TO_DOMAIN);

		// Set the domain name
		command.setDomainName(domainName);

		// The server to add, not an admin server
		command.addServerDef(serverName, false);

		File domainInstallDir = new File(new File(installDir), domainName);
		// Set the installation directory
		command.setInstallDir(domainInstallDir.getPath());

		// Add the server
		command.execute();
	}

	/**
	 * commandType is passed through unchecked, so it must be one of the CreateDomainCommand type
	 * constants.
	 */
	public static void createDomainFromCmdLine(String installDir, String domainName, String adminServerName, String commandType, Properties config)
	{
		// Create the config command
		i command = new i(config);

		// Set the config command type
		command.setCommandType(commandType);

		// Set the domain name
		command.setDomainName(domainName);

		// The configuration initially contains a single server
		// that serves as admin server
		command.addServerDef(adminServerName, true);

		File domainInstallDir = new File(new File(installDir), domainName);
		// Set the installation directory
		command.setInstallDir(domainInstallDir.getPath());
    
		// Create the domain
		command.execute();
	}

	public static void createDomainFromGUI()
	{
		// The splash stays up until the root agent's doStart disposes it.
		SplashScreen.show("/images/splash_management_tool.jpg");
		DomainManagerRootAgent rootAgent = new DomainManagerRootAgent();
		rootAgent.init();
		rootAgent.start();

		// Closing the frame destroys the root agent, which exits the JVM,
		// so the calling thread is simply suspended.
		Thread.currentThread().suspend();
	}

}
