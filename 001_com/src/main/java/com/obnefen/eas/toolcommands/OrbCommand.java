/*
 * Sets the ORB resource's worker and acceptor thread pool names on the MBean
 * "<domain>:name=ORB,j2eeType=ORBResource,J2EEServer=<server>". A null value skips that attribute,
 * so only the names that were set change.
 */
package com.obnefen.eas.toolcommands;

import com.obnefen.eas.api.l.m;

import javax.management.ObjectName;

public class OrbCommand extends AbstractToolCommand
 implements m {

	
	protected String threadPoolName;
	protected String acceptorThreadPoolName;
	

	public String getAcceptorThreadPoolName() {
		return acceptorThreadPoolName;
	}

	public void setAcceptorThreadPoolName(String theAcceptorThreadPoolName) {
		acceptorThreadPoolName = theAcceptorThreadPoolName;
	}

	public String getThreadPoolName() {
		return threadPoolName;
	}

	public void setThreadPoolName(String ptmName) {
		threadPoolName = ptmName;
	}

	
	public void execute() throws Exception {
		
		ObjectName orbObj = new ObjectName( getDomainName() + ":name=ORB,j2eeType=ORBResource,J2EEServer=" + getServerName() );

		// The two invokes are independent. If neither name is set, no call is made at all, and if
		// the first invoke throws, the second is not attempted.
		if ( getThreadPoolName() != null ) {
			getManagementEJB().invoke( orbObj, "setThreadPoolName", new Object[] { getThreadPoolName() } , new String[] { String.class.getName() } ) ;	
		} 
		if ( getAcceptorThreadPoolName() != null ) {
			getManagementEJB().invoke( orbObj, "setAcceptorThreadPoolName", new Object[] { getAcceptorThreadPoolName() } , new String[] { String.class.getName() } ) ;
		}
		

	}

	public boolean validate() {
		return true;
	}

}
