/*
 * Starts a system container by invoking the start operation on its management bean. execute
 * chooses between cluster and single-server mode by comparing the server name with the domain's
 * cluster names. In cluster mode it starts the container on each server of the domain that hosts
 * it; otherwise it starts it on the named server only. A missing container is logged inside start,
 * and every other exception reaches the caller.
 */
package com.obnefen.eas.toolcommands.system;

import com.obnefen.eas.api.l.Hb;
import com.obnefen.eas.toolcommands.AbstractToolCommand;

import javax.management.InstanceNotFoundException;
import javax.management.ObjectName;

public class SystemStartCommandImpl 
    extends AbstractToolCommand 
    implements Hb 
{
    protected String systemName;


    public void execute() throws Exception {
        boolean isCluster = false;
        String[] clusters = getClusterNames(getDomainName());

        // check if the servername is really a cluster
        for (int i = 0; i < clusters.length; i++) {
            // The given server name may name a cluster; an exact, case-sensitive match switches to
            // cluster mode and ends the search.
            if (getServerName().equals(clusters[i])) {
                isCluster = true;
                break;
            }
        }

        if (isCluster) {
            String[] serverNames = getServerNames(getDomainName());
            // Without a server list, execution ends silently with nothing started.
            if (serverNames != null) {
                for (int i = 0; i < serverNames.length; i++) {
                    // Servers that do not host the container are skipped, so only servers
                    // reporting the container are sent a start call.
                    if (isSystemOnServer(getDomainName(), serverNames[i], getSystemName())) {
                        start(getDomainName(), serverNames[i], getSystemName());
                    }
                }
            } else {
                return;
            }
        } else {
            start(getDomainName(), getServerName(), getSystemName());
        }
    }

    
    protected void start(String domainName, String serverName, String systemName) throws Exception {
        try {
            getManagementEJB().invoke(new ObjectName(new StringBuffer().append(domainName).append(":j2eeType=J2EESystemContainer,J2EEServer=").append(serverName).append(",name=").append(systemName).toString()),
                                       "start",
                                       new Object[] {},
                                       new String[] {});
        } catch (InstanceNotFoundException e) {
            // The message uses the command's system name, which equals the systemName argument in
            // every call made by execute.
            commandLog.error("System name \"" + getSystemName() + "\" does not exist");  
        }
    }

    /**
     * This function makes sure that the domain, server and system names are present in order to continue the
     * process.
     */
    public boolean validate() {
        // Checks run in the order domain, server, system; only the first gap is logged before
        // validation fails.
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
