/*
 * Sets the JTA resource's transaction manager name and default transaction timeout on the MBean
 * "<domain>:name=JTA,j2eeType=JTAResource,J2EEServer=<server>" through the management handle.
 */
package com.obnefen.eas.toolcommands;

import com.obnefen.eas.api.l.l;

import javax.management.ObjectName;

public class JtaCommand extends AbstractToolCommand
 implements l {

	
	protected String tmName;
	protected boolean globalBind;
	protected int defaultTransactionTimeout;
	

	public boolean isGlobalBind() {
		return globalBind;
	}

	public void setGlobalBind(boolean theGlobalFlag) {
		globalBind = theGlobalFlag;
	}

	public String getTmName() {
		return tmName;
	}

	public void setTmName(String ptmName) {
		tmName = ptmName;
	}

	
	public void execute() throws Exception {
		
		ObjectName jtaObj = new ObjectName( getDomainName() + ":name=JTA,j2eeType=JTAResource,J2EEServer=" + getServerName() );

		if ( isGlobalBind() ) {
			getManagementEJB().invoke( jtaObj, "setTMName", new Object[] { getTmName() } , new String[] { String.class.getName() } ) ;	
		} else {
			// Without global binding, the literal four-character string "null" is sent, not a null
			// reference, so tmName is ignored.
			getManagementEJB().invoke( jtaObj, "setTMName", new Object[] { "null" } , new String[] { String.class.getName() } ) ;
		}
		
			// The timeout is always sent, and it is 0 if setDefaultTransactionTimeout was never
			// called.
			getManagementEJB().invoke( jtaObj, "setDefaultTransactionTimeout", new Object[] { new Integer( getDefaultTransactionTimeout() ) } , new String[] { Integer.TYPE.getName() }) ;			

	}

	public boolean validate() {
		return true;
	}
	public void setDefaultTransactionTimeout(int def) {
		defaultTransactionTimeout = def;
	}
	public int getDefaultTransactionTimeout() {
		return defaultTransactionTimeout;
	}
}
