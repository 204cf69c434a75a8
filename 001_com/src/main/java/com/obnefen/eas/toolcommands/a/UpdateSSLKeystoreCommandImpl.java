/*
 * Sends an SSLKeyStore object to the server's Security resource through its updateSSLKeystore
 * operation. The operation signature names the SSLKeyStore class.
 */
package com.obnefen.eas.toolcommands.a;

import com.obnefen.eas.api.l.xb;
import com.obnefen.eas.security.SSLKeyStore;
import com.obnefen.eas.toolcommands.AbstractToolCommand;

import javax.management.ObjectName;

public class UpdateSSLKeystoreCommandImpl extends AbstractToolCommand implements xb
{
	public void execute() throws Exception
	{
		ObjectName on = new ObjectName(getDomainName()+":name=Security,j2eeType=SecurityResource,J2EEServer="+getServerName());
	    getManagementEJB().invoke(on, "updateSSLKeystore", new Object[] {keystore}, new String[] {SSLKeyStore.class.getName()});
	}

	public boolean validate()
	{
		// setSSLKeystore must be called before this, because a null keystore makes
		// keystore.getName() throw. Only the keystore's name is checked here.
		if (keystore.getName() == null || keystore.getName().length() == 0)
		{
			commandLog.error("Name not specified");
			return false;
		}
		
		return true;
	}
	
	private SSLKeyStore keystore;

	public void setSSLKeystore(SSLKeyStore keystore)
	{
		this.keystore = keystore;
	}
}
