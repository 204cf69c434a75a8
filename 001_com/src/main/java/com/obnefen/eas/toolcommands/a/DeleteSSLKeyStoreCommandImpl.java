/*
 * Deletes a named SSL keystore on the server. execute builds the JMX name of the server's Security
 * resource from the domain and server names and invokes its deleteSSLKeyStore operation with the
 * name as its single String argument. validate logs an error and returns false when the name is
 * null or empty.
 */
package com.obnefen.eas.toolcommands.a;

import com.obnefen.eas.api.l.Ab;
import com.obnefen.eas.toolcommands.AbstractToolCommand;

import javax.management.ObjectName;

public class DeleteSSLKeyStoreCommandImpl extends AbstractToolCommand implements Ab
{
	public void execute() throws Exception
	{
		ObjectName on = new ObjectName(getDomainName()+":name=Security,j2eeType=SecurityResource,J2EEServer="+getServerName());
	    getManagementEJB().invoke(on, "deleteSSLKeyStore", new Object[] {getName()}, new String[] {String.class.getName()});
	}

	public boolean validate()
	{
		if (getName() == null || getName().length() == 0)
		{
			commandLog.error("Name not specified");
			return false;
		}
		
		return true;
	}
	
	protected String name;

	public void setName(String name)
	{
		this.name = name;
	}
	
	public String getName()
	{
		return name;
	}
}
