/*
 * Stops a system container by invoking the stop operation on its management bean. execute treats
 * the server name as a cluster if it matches one of the domain's cluster names. In that case the
 * container is stopped on each server of the domain that isSystemOnServer reports as hosting it;
 * otherwise it is stopped on the named server only. A missing container is logged and swallowed in
 * stop, and any other exception propagates to the caller.
 */
package com.obnefen.eas.toolcommands.system;

import com.obnefen.eas.api.l.Ib;
import com.obnefen.eas.toolcommands.AbstractToolCommand;

import javax.management.InstanceNotFoundException;
import javax.management.ObjectName;

public class SystemStopCommandImpl extends AbstractToolCommand implements Ib {
    protected String systemName;

    public void execute() throws Exception {
        boolean isCluster = false;
        String[] clusters = getClusterNames(getDomainName());

        // check if the servername is really a cluster
        for (int i = 0; i < clusters.length; i++) {
            // The comparison is exact and case-sensitive; the first match is enough to choose
            // cluster mode.
            if (getServerName().equals(clusters[i])) {
                isCluster = true;
                break;
            }
        }

        if (isCluster) {
            String[] serverNames = getServerNames(getDomainName());
            // A null server list ends the command with nothing stopped and nothing logged.
            if (serverNames != null) {
                for (int i = 0; i < serverNames.length; i++) {
                    // Each server is asked for the container first, so no stop call goes to a
                    // server that does not host it.
                    if (isSystemOnServer(getDomainName(), serverNames[i], getSystemName())) {
                        stop(getDomainName(), serverNames[i], getSystemName());
                    }
                }
            } else {
                return;
            }
        }
        else {
            stop(getDomainName(), getServerName(), getSystemName());
        }

    }

    protected void stop(String domainName, String serverName, String systemName) throws Exception {
        try {
            // The object name lists type, server and container name; a container absent on that
            // server raises InstanceNotFoundException, handled below.
            getManagementEJB().invoke(new ObjectName(new StringBuffer().append(domainName).append(":j2eeType=J2EESystemContainer,J2EEServer=").append(serverName).append(",name=").append(systemName).toString()),
                                       "stop",
                                       new Object[] {},
                                       new String[] {});

        } catch (InstanceNotFoundException e) {
        // The error is logged and not rethrown, so in cluster mode the loop continues with the
        // remaining servers.
        commandLog.error("System name \"" + getSystemName()
                                     + "\" does not exist");
    
        }
    }

    /**
     * This function makes sure that the domain, server and system names are present in order to continue the
     * process.
    */
    public boolean validate() 
    {
        // Domain, server and system names are checked in that order; the first null or empty one
        // is logged and validation fails.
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
