/*
 * Asks a running server to shut down through the management EJB. validate requires non-empty
 * domain and server names, and execute builds the JMX name for that server and invokes its
 * shutdown operation with no arguments.
 */
package com.obnefen.eas.toolcommands.server;

import com.obnefen.eas.api.l.ub;
import com.obnefen.eas.toolcommands.AbstractToolCommand;

import javax.management.ObjectName;

public class ServerStopCommandImpl extends AbstractToolCommand
        implements ub {
    protected String logLevel;
    protected String logCategory;

    public void execute()
            throws Exception {
        // For domain dev and server s1 the name is dev:j2eeType=J2EEServer,name=s1; characters not
        // allowed in an ObjectName make the constructor throw MalformedObjectNameException.
        ObjectName serverName = new ObjectName(new StringBuffer().append(getDomainName()).append(":j2eeType=J2EEServer,name=").append(getServerName()).toString());

        getManagementEJB().invoke(serverName, "shutdown", new Object[0], new String[0]);
    }

    public boolean validate() {
        if ((getDomainName() == null) || (getDomainName().length() == 0)) {
            this.commandLog.error("Domain name not specified");
            return false;
        }

        if ((getServerName() == null) || (getServerName().length() == 0)) {
            this.commandLog.error("Server name not specified");
            return false;
        }

        return true;
    }

    public String getLogCategory() {
        return this.logCategory;
    }

    public String getLogLevel() {
        return this.logLevel;
    }

    public void setLogCategory(String logCategory) {
        this.logCategory = logCategory;
    }

    public void setLogLevel(String logLevel) {
        this.logLevel = logLevel;
    }
}
