/*
 * Deploys an application archive to a named system through the file-based application repository
 * MBean. An input not ending in .tda is first converted when no descriptor is given, then bundled
 * into a temporary .tda. The bundled top module supplies the application name, or receives the
 * caller's name. The archive is then deployed and optionally activated. The deployer, time and
 * host are stored as properties, and the system is optionally restarted. The temporary file is
 * removed in finally. A missing MBean is logged as a missing system instead of being thrown.
 */
package com.obnefen.eas.toolcommands.archive;

import com.obnefen.eas.api.applicationrepository.DeploymentTarget;
import com.obnefen.eas.api.l.f;
import com.obnefen.eas.api.metamodel.J2EEModule;
import com.obnefen.eas.domainmanager.applicationrepository.DeploymentTargetImpl;
import com.obnefen.eas.security.SecurityContext;
import com.obnefen.eas.toolcommands.LogCountingAppender;
import com.obnefen.eas.toolcommands.AbstractToolCommand;
import com.obnefen.eas.toolcommands.system.SystemRestartCommandImpl;
import com.obnefen.eas.util.Util;
import com.obnefen.eas.util.l;

import java.io.File;
import java.io.FileNotFoundException;
import java.security.Principal;
import java.util.Date;
import java.util.Properties;
import java.util.Set;

import javax.management.InstanceNotFoundException;
import javax.management.ObjectName;
import javax.security.auth.Subject;

import org.apache.log4j.Category;
import org.apache.log4j.Priority;

public class ArchiveDeployCommandImpl extends AbstractToolCommand implements f
{
	public void execute() throws Exception
	{
		File tmpJar = null;

		try
		{
			// If not a obnefen archive file, force a 'convert'.
			if (!this.inputArchive.getName().endsWith(".tda"))
			{
				// Conversion runs only when no descriptor file was supplied. Otherwise bundling
				// uses that descriptor directly.
				if (this.descriptor == null)
				{
					// if we don't have a descriptor, then convert this app first
					ArchiveConvertCommandImpl convert = new ArchiveConvertCommandImpl();
					convert.setManagementCommandLog(getManagementCommandLog());
					convert.setArchive(this.inputArchive);
					convert.setOverwrite(false);	// don't overwrite the archive, ever!
					convert.setSilent(true);
					convert.execute();
				}

				// Immediately following convert we bundle the files
				// creating an archive with our versions of the files.

				// Use the canonical path here so that File.getName works if
				// "." is used.
				File inputFile = this.inputArchive;
				if (".".equals(inputFile.getName())) inputFile = inputFile.getCanonicalFile();

				// The prefix drops the last four characters. For example, "shop.ear" gives
				// "deploy_shop", and a name without a dot keeps its full name.
				if (inputFile.getName().indexOf(".") > -1)
					tmpJar = File.createTempFile("deploy_"+inputFile.getName().substring(0, inputFile.getName().length()-4), ".tda");
				else
					tmpJar = File.createTempFile("deploy_"+inputFile.getName(), ".tda");

				// From here on, inputArchive points at the temporary bundle, so the remaining
				// steps deploy that file and not the original input.
				this.inputArchive = tmpJar;

				if (commandLog.isDebugEnabled()) commandLog.debug("Bundling "+inputFile+" into "+tmpJar);

				// Counts the messages logged while bundling
				LogCountingAppender bla = new LogCountingAppender();
				// Attached to the root category so it counts messages from the bundling code under
				// any category.
				Category.getRoot().addAppender( bla );

				ArchiveBundleCommandImpl bundle = new ArchiveBundleCommandImpl();
				bundle.setManagementCommandLog(getManagementCommandLog());
				bundle.setInputFile(inputFile);
				bundle.setType(this.type);
				bundle.setIiop(this.iiop);
				bundle.setOutputFile(tmpJar);
				bundle.setDescriptorFile(this.descriptor);
				bundle.setXmlValidation(this.xmlValidation);
				bundle.setInplaceClient(this.inplaceClient);
				bundle.setInplaceServer(this.inplaceServer);
				bundle.setBundleDir(this.bundleDir);
				bundle.setJspCompilation(this.jspCompilation);
				
				bundle.execute();

				// Any ERROR logged during bundling ends the deploy without throwing. The finally
				// block still deletes the temporary file.
				if (bla.getLogCount(Priority.ERROR) > 0)
				{
					return;
				}

				J2EEModule topNode = (J2EEModule)bundle.getTopNode();


				// A caller-supplied name wins and is written into the module. Otherwise the
				// module's deployed name is adopted.
				if (this.appName == null)
				{
					this.appName = topNode.getDeployedAppName();
				}
				else
				{
					topNode.setDeployedAppName(this.appName);
				}
			}

			// Falls back to the archive file name without its extension. For example, "shop.tda"
			// gives "shop", while "shop" or ".tda" gives "noname" because the dot index is not
			// above 0.
			if (this.appName == null)
			{
				String name = this.inputArchive.getName();
				int idx = name.lastIndexOf(".");
				if (idx > 0)
					this.appName = name.substring(0, idx);
				else
					this.appName = "noname";
			}

			this.commandLog.info("Deploying application \""+this.appName+"\" to system \""+getSystemName()+"\"");

			// This check runs after bundling, so a directory input passes once it has been bundled
			// into the temporary file.
			if (!this.inputArchive.isFile()) throw new FileNotFoundException(inputArchive.getPath());

			l data = new l(this.inputArchive);

			DeploymentTargetImpl targetSystem = new DeploymentTargetImpl(getServerName(), this.systemName);

			// Deploy operation
			ObjectName on = new ObjectName(getDomainName()+":j2eeType=ObnefenApplicationRepository,name=filebasedApplicationRepository");

			// An unset version is deployed, activated and stored under "default".
			if (this.version == null) this.version = "default";

			// The argument order target, name, version, archive must match the signature array
			// entry for entry.
			getManagementEJB().invoke(on, "deploy", new Object[] {targetSystem, this.appName, this.version, data}, new String[] {DeploymentTarget.class.getName(), String.class.getName(), String.class.getName(), com.obnefen.eas.api.applicationrepository.ApplicationArchive.class.getName()});

			// Activate operation
			if (this.activation) getManagementEJB().invoke(on, "activate", new Object[] {targetSystem, this.appName, this.version}, new String[] {DeploymentTarget.class.getName(), String.class.getName(), String.class.getName()});

			String deployer = "unknown";

			Subject subject = SecurityContext.getSubject();

			if (subject != null)
			{
				// Each principal overwrites the previous one, so the last one the set iterates
				// over becomes the deployer. With no subject or no principals it stays "unknown".
				Set<Principal> principals = subject.getPrincipals();
				for (Principal p : principals) deployer = p.getName();
			}

			// Caller-supplied properties are kept, and this same object gets the three keys below
			// set, replacing any values already under them.
			if (this.properties == null) this.properties = new Properties();
			// Update Properties operation

			String deploymentTime = new Date().getTime()+"";

			this.properties.setProperty("Deployment time", deploymentTime);
			this.properties.setProperty("Deployer", deployer);
			this.properties.setProperty("Deployment host", Util.getLocalHost());

			getManagementEJB().invoke(on, "setProperties", new Object[] {targetSystem, this.appName, this.version, this.properties}, new String[] {DeploymentTarget.class.getName(), String.class.getName(),String.class.getName(), Properties.class.getName()});

			// Restart the system if requested
			if (this.restart)
			{
				SystemRestartCommandImpl systemRestart = new SystemRestartCommandImpl();
				systemRestart.setDomainName(getDomainName());
				systemRestart.setServerName(getServerName());

				systemRestart.setSystemName(getSystemName());
				systemRestart.setManagementEJB(getManagementEJB());
				systemRestart.setManagementCommandLog(getManagementCommandLog());

				// The restart runs only when the restart command's own validation passes. restart
				// defaults to true.
				if (systemRestart.validate()) systemRestart.execute();
			}
		}
		catch (InstanceNotFoundException e)
		{
			commandLog.error("System name \""+getSystemName()+"\" does not exist - please use \"obnefen system create\" to create a system");
		}
		finally
		{
			// Delete the temporary jar file
			if (tmpJar != null) tmpJar.delete();
		}
	}

	/**
	 * Checks only that a server name and an input archive are set.
	 */
	public boolean validate()
	{
		if (getServerName() == null || getServerName().length() == 0)
		{
			commandLog.error("Server name not specified");
			return false;
		}

		if (getInputArchive() == null)
		{
			commandLog.error("Input archive not specified");
			return false;
		}

		return true;
	}

	/**
	 * Activation, restart, XML validation and JSP compilation default to on. In-place
	 * client/server and IIOP default to off.
	 */
	protected boolean activation = true;
	protected String version;
	protected boolean inplaceClient = false;
	protected boolean inplaceServer = false;
	protected boolean restart = true;
	protected boolean xmlValidation = true;
	protected boolean jspCompilation = true;
	protected String appName;
	protected String descriptor;
	protected File bundleDir;
	protected boolean iiop = false;
	protected String systemName;
	protected String type;
	protected File inputArchive;
	protected Properties properties;

	public boolean isActivation()
	{
		return activation;
	}

	public String getAppName()
	{
		return appName;
	}

	public File getBundleDir()
	{
		return bundleDir;
	}

	public String getDescriptor()
	{
		return descriptor;
	}

	public boolean isIiop()
	{
		return iiop;
	}

	public boolean isInplaceClient()
	{
		return inplaceClient;
	}

	public boolean isInplaceServer()
	{
		return inplaceServer;
	}

	public File getInputArchive()
	{
		return inputArchive;
	}

	public boolean isJspCompilation()
	{
		return jspCompilation;
	}

	public boolean isRestart()
	{
		return restart;
	}

	public String getSystemName()
	{
		return systemName;
	}

	public String getType()
	{
		return type;
	}

	public String getVersion()
	{
		return version;
	}

	public boolean isXmlValidation()
	{
		return xmlValidation;
	}

	public void setActivation(boolean activation)
	{
		this.activation = activation;
	}

	public void setAppName(String appName)
	{
		this.appName = appName;
	}

	public void setBundleDir(File bundleDir)
	{
		this.bundleDir = bundleDir;
	}

	public void setDescriptor(String descriptor)
	{
		this.descriptor = descriptor;
	}

	public void setIiop(boolean iiop)
	{
		this.iiop = iiop;
	}

	public void setInplaceClient(boolean inplaceClient)
	{
		this.inplaceClient = inplaceClient;
	}

	public void setInplaceServer(boolean inplaceServer)
	{
		this.inplaceServer = inplaceServer;
	}

	public void setInputArchive(File inputArchive)
	{
		this.inputArchive = inputArchive;
	}

	public void setJspCompilation(boolean jspCompilation)
	{
		this.jspCompilation = jspCompilation;
	}

	public void setRestart(boolean restart)
	{
		this.restart = restart;
	}

	public void setSystemName(String systemName)
	{
		this.systemName = systemName;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}

	public void setXmlValidation(boolean xmlValidation)
	{
		this.xmlValidation = xmlValidation;
	}

	public Properties getProperties()
	{
		return properties;
	}

	public void setProperties(Properties properties)
	{
		this.properties = properties;
	}

}
