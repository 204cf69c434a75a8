/*
 * Removes a certificate from a keystore on the server. execute invokes the removeCertificate
 * operation on the server's Security resource with three String arguments taken from the fields.
 * validate reports the first missing value.
 */
package com.obnefen.eas.toolcommands.a;

import com.obnefen.eas.api.l.zb;
import com.obnefen.eas.toolcommands.AbstractToolCommand;

import javax.management.ObjectName;

public class RemoveCertificateCommandImpl extends AbstractToolCommand implements zb
{
	public void execute() throws Exception
	{
		ObjectName on = new ObjectName(getDomainName()+":name=Security,j2eeType=SecurityResource,J2EEServer="+getServerName());
	    // Arguments go in the order certificate name, keystore name, keystore password. The
	    // signature array lists one String type per argument in the same order, which the MBean
	    // server uses to select the operation.
	    getManagementEJB().invoke(on, "removeCertificate", new Object[] {getName(), getKeyStoreName(), getKeyStorePassword()},
	    		new String[] {String.class.getName(), String.class.getName(), String.class.getName()});
	}

	/**
	 * Checks name, then keystore name, then password, and returns at the first one that is null or
	 * empty. Only one error is logged per call even when several values are missing.
	 */
	public boolean validate()
	{
		if (getName() == null || getName().length() == 0)
		{
			commandLog.error("Name not specified");
			return false;
		}
		
		if (getKeyStoreName() == null || getKeyStoreName().length() == 0)
		{
			commandLog.error("Keystore name not specified");
			return false;
		}
		
		if (getKeyStorePassword() == null || getKeyStorePassword().length() == 0)
		{
			commandLog.error("Keystore password name not specified");
			return false;
		}
		
		return true;
	}
	
	protected String keyStoreName;
	protected String name;
	protected String keyStorePassword;
	
	public String getKeyStoreName()
	{
		return keyStoreName;
	}
	public void setKeyStoreName(String keyStoreName)
	{
		this.keyStoreName = keyStoreName;
	}
	
	public String getName()
	{
		return name;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	
	public String getKeyStorePassword()
	{
		return keyStorePassword;
	}
	public void setKeyStorePassword(String keyStorePassword)
	{
		this.keyStorePassword = keyStorePassword;
	}

}
