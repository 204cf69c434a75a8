/*
 * Restarts a system container by invoking the restart operation on its management bean. execute
 * first checks whether the given server name is one of the domain's cluster names. If it is, the
 * container is restarted on each server of the domain that isSystemOnServer reports as hosting it;
 * otherwise only the named server is used. Exceptions raised while restarting are printed and not
 * thrown to the caller, while a failure in the cluster lookup before the try block still
 * propagates.
 */
package com.obnefen.eas.toolcommands.system;

import com.obnefen.eas.api.l.Fb;
import com.obnefen.eas.toolcommands.AbstractToolCommand;

import javax.management.InstanceNotFoundException;
import javax.management.ObjectName;

public class SystemRestartCommandImpl 
    extends AbstractToolCommand 
    implements Fb 
{

    protected String systemName;



    public void execute() throws Exception {
    	// this is for cluster support
        boolean isCluster = false;
        String[] clusters = getClusterNames(getDomainName());

        // check if the servername is really a cluster
        for (int i = 0; i < clusters.length; i++) {
            // The match is exact and case-sensitive, and the loop stops at the first hit.
            if (getServerName().equals(clusters[i])) {
                isCluster = true;
                break;
            }
        }
	
        try {
	    if (isCluster) {
		// The candidates are all servers returned for the domain, and each is checked for the
		// container before it is restarted.
		String[] serverNames = getServerNames(getDomainName());
        	if (serverNames != null) {
		    for (int i = 0; i < serverNames.length; i++) {
			if (isSystemOnServer(getDomainName(), serverNames[i],
					     getSystemName())) {
			    restart(getDomainName(), serverNames[i], getSystemName());
			}
		    }
		}
		else {
		    // Without a server list nothing is restarted and nothing is logged.
		    return;
		}
	    }
	    else {
		restart(getDomainName(), getServerName(), getSystemName());
		
	    }
        }
	catch (Exception e) {
	    e.printStackTrace();
	}
    }

    protected void restart(String domainName, String serverName, String systemName) throws Exception {
	try {
            // A missing container surfaces as InstanceNotFoundException, which is logged and
            // swallowed so that the cluster loop goes on to the next server.
            getManagementEJB().invoke(new ObjectName(new StringBuffer().append(domainName).append(":j2eeType=J2EESystemContainer,J2EEServer=").append(serverName).append(",name=").append(systemName).toString()),
                                       "restart",
                                       new Object[] {},
                                       new String[] {});
	 }
	catch (InstanceNotFoundException e) {
	    commandLog.error("System name \"" + getSystemName() + "\" does not exist");  
	}

    }

    /**
     * This function makes sure that the domain, server and system names are present in order to continue the
     * process.
     */
    public boolean validate() 
    {
        if (getDomainName() == null || getDomainName().length() == 0) {
            commandLog.error("Domain name not specified");
            return false;
        }

        if (getServerName() == null || getServerName().length() == 0) {
            commandLog.error("Server name not specified");
            return false;
        }

        if (getSystemName() == null || getSystemName().length() == 0) {
            commandLog.error("System name not specified");
            return false;
        }

        return true;
    }


    public String getSystemName()
    {
        return this.systemName;
    }


    public void setSystemName(String systemName)
    {
        this.systemName = systemName;
    }

}
