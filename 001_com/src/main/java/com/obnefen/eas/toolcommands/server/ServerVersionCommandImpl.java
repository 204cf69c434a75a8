/*
 * Fetches the server version through the management EJB and keeps it for returnVersion.
 */
package com.obnefen.eas.toolcommands.server;

import com.obnefen.eas.api.l.vb;
import com.obnefen.eas.toolcommands.AbstractToolCommand;

import javax.management.ObjectName;

public class ServerVersionCommandImpl extends AbstractToolCommand
        implements vb {
    protected String server;
    protected String version;

    public void execute()
            throws Exception {
        // The kernel is looked up under the fixed name EAS:name=kernel, not under the server name
        // that validate checks, and the result is cast to String.
        this.version = ((String) getManagementEJB().invoke(new ObjectName("EAS:name=kernel"), "getVersion", new Object[0], new String[0]));
    }

    public boolean validate() {
        if ((getServer() == null) || (getServer().length() == 0)) {
            this.commandLog.error("No server name specified");
            return false;
        }
        return true;
    }

    /**
     * Returns null until execute has completed.
     */
    public String returnVersion() {
        return this.version;
    }

    public String getServer() {
        return this.server;
    }

    public void setServer(String server) {
        this.server = server;
    }
}
