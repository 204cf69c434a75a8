/*
 * Declares the operations of an application repository: deploying, activating, deactivating and
 * undeploying applications, listing entries, and reading or writing per-application properties and
 * archives. Each application is addressed by name and version on a target. The target is given
 * either as a DeploymentTarget or, in some overloads, as a domain name plus a server name. Only
 * the deploy and getArchive methods declare IOException.
 */
package com.obnefen.eas.domainmanager.applicationrepository;

import com.obnefen.eas.api.applicationrepository.ApplicationArchive;
import com.obnefen.eas.api.applicationrepository.ApplicationRepositoryEntry;
import com.obnefen.eas.api.applicationrepository.DeploymentTarget;

import java.io.IOException;
import java.util.Properties;

public interface ApplicationRepositoryMBean
{
	void activate(DeploymentTarget target, String name, String version);

	void activate(String domainName, String serverName, String name, String version);

	void undeploy(DeploymentTarget target, String name, String version);

	void undeploy(String domainName, String serverName, String name, String version);

	void deactivate(DeploymentTarget target, String name, String version);

	void deactivate(String domainName, String serverName, String name, String version);

	ApplicationRepositoryEntry[] list();
	ApplicationRepositoryEntry[] list(String applicationName);
    
	/**
	 * There are three deploy forms: raw archive bytes or an ApplicationArchive for a
	 * DeploymentTarget, and raw bytes for a domain name and server name pair.
	 */
	void deploy(DeploymentTarget target, String name, String version, byte[] archive) throws IOException;
	void deploy(DeploymentTarget target, String name, String version, ApplicationArchive archive) throws IOException;
	void deploy(String domainName, String serverName, String name, String version, byte[] archive) throws IOException;

	void setProperty(DeploymentTarget target, String name, String version, String key, String value);
	/**
	 * Properties can be set one at a time, as key and value arrays, or as a Properties object.
	 */
	void setProperties(DeploymentTarget target, String name, String version, String[] keys, String[] values);

	String getProperty(DeploymentTarget target, String name, String version, String key);
	Properties getProperties(DeploymentTarget target, String name, String version);
	void setProperties(DeploymentTarget target, String name, String version, Properties properties);

	ApplicationArchive getArchive(DeploymentTarget target, String name, String version)
	        throws IOException;

	ApplicationArchive getArchive(DeploymentTarget target, String name, String version, String type)
	        throws IOException;

	String nextAutoVersion(DeploymentTarget target, String name);

	String[] getArchiveNames(DeploymentTarget target);

}
