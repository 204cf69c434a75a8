/*
 * Removes a server from a domain from the command line: validate requires a non-empty server name,
 * and execute passes the domain directory, domain name and server name to
 * DomainManagerCommands.removeServerFromDomainFromCmdLine.
 */
package com.obnefen.eas.toolcommands.server;

import com.obnefen.eas.api.l.sb;
import com.obnefen.eas.domainmanager.a.DomainManagerCommands;
import com.obnefen.eas.toolcommands.AbstractToolCommand;

public class ServerRemoveCommandImpl extends AbstractToolCommand
        implements sb {
    protected String server;
    protected String domainDir;

    public void execute()
            throws Exception {
        DomainManagerCommands.removeServerFromDomainFromCmdLine(getDomainDir(), getDomainName(), getServer());
    }

    /**
     * Only the server name is checked; the domain directory and domain name go to
     * DomainManagerCommands as set, null included.
     */
    public boolean validate() {
        if ((getServer() == null) || (getServer().length() == 0)) {
            this.commandLog.error("No server name specified");
            return false;
        }
        return true;
    }

    public String getDomainDir() {
        return this.domainDir;
    }

    public String getServer() {
        return this.server;
    }

    public void setDomainDir(String domainDir) {
        this.domainDir = domainDir;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public boolean requiresManagementEJB() {
        return false;
    }
}
