package com.obnefen.eas.toolcommands.server;

import com.obnefen.eas.api.l.sb;
import com.obnefen.eas.domainmanager.a.p;
import com.obnefen.eas.toolcommands.b;

public class ServerRemoveCommandImpl extends b
        implements sb {
    protected String server;
    protected String domainDir;

    public void execute()
            throws Exception {
        // The domain directory and domain name are passed on unchecked; only the server name is
        // validated.
        p.removeServerFromDomainFromCmdLine(getDomainDir(), getDomainName(), getServer());
    }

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
