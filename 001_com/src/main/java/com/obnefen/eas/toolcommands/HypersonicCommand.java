/*
 * Configures the target server's embedded hypersonic database MBean through the management handle.
 * It sets the port when one was given and always sends the enabled flag.
 */
package com.obnefen.eas.toolcommands;

import com.obnefen.eas.api.l.k;

import javax.management.ObjectName;

public class HypersonicCommand extends AbstractToolCommand 
 implements k {

	protected int port;
	protected boolean enabled;

	public int getPort() {
		return port;
	}

	public void setPort( int p ) {
		port = p;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled( boolean aEnabledFlag ) {
		enabled = aEnabledFlag;
	}


	public void execute() throws Exception {

		ObjectName dbName = new ObjectName( getDomainName() + ":name=hypersonic,j2eeType=EmbeddedDB,J2EEServer=" + getServerName() );

		// Port 0 means unset, leaving the MBean's port unchanged. The enabled flag is sent every
		// time, so a command built without setEnabled(true) sends false.
		if ( getPort() != 0 ) {
			getManagementEJB().invoke( dbName, "setPort", new Object[] { new Integer( getPort() ) }, new String[] { Integer.TYPE.getName() } );
		}

		getManagementEJB().invoke( dbName, "setEnabled", new Object[] { new Boolean( isEnabled() ) }, new String[] { Boolean.TYPE.getName() } );

	}

	public boolean validate() {
		return true;
	}

}
