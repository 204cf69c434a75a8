/*
 * Registers a new server in a domain from the command line: validate rejects a null or empty
 * server name, and execute then passes the domain directory, domain name and server name to
 * DomainManagerCommands with an empty Properties set, so no extra server settings go along.
 */
package com.obnefen.eas.toolcommands.server;

import com.obnefen.eas.api.l.pb;
import com.obnefen.eas.domainmanager.a.DomainManagerCommands;
import com.obnefen.eas.toolcommands.AbstractToolCommand;

import java.util.Properties;

public class ServerCreateCommandImpl extends AbstractToolCommand
        implements pb {
    protected String server;
    protected String domainDir;

    public void execute()
            throws Exception {
        DomainManagerCommands.addServerToDomainFromCmdLine(getDomainDir(),
                getDomainName(),
                getServer(),
                new Properties());
    }

    public boolean validate() {
        if ((getServer() == null) || (getServer().length() == 0)) {
            this.commandLog.error("No server name specified");
            return false;
        }
        return true;
    }

    public String getServer() {
        return this.server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getDomainDir() {
        return this.domainDir;
    }

    public void setDomainDir(String domainDir) {
        this.domainDir = domainDir;
    }

    /**
     * Returns false, because execute works only through DomainManagerCommands and never calls
     * getManagementEJB().
     */
    public boolean requiresManagementEJB() {
        return false;
    }
}
