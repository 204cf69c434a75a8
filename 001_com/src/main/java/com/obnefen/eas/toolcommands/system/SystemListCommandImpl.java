/*
 * Lists the system containers of one server. execute asks the inherited getSystemContainerNames
 * for the names and copies them into systemList, which returnSystemList hands out. The list is
 * null before execute has run and stays null when the lookup returns null, in which case an error
 * is logged.
 */
package com.obnefen.eas.toolcommands.system;

import com.obnefen.eas.api.l.Db;
import com.obnefen.eas.toolcommands.AbstractToolCommand;

public class SystemListCommandImpl 
    extends AbstractToolCommand 
    implements Db 
{
    protected String[] systemList;
    
    /**
     * This function lists all system containers within this J2EE Server instance
     **/
    public void execute() throws Exception {
        final String[] systems = getSystemContainerNames(getDomainName(), getServerName());
        if (systems != null) {
            systemList = new String[systems.length];
            for (int i = 0; i < systems.length; i++) {
                systemList[i] = systems[i];
            }
        } else {
            commandLog.error("Could not obtain a list of system containers");
        }
    }

    /**
     * Checks the domain before the server; listing needs no system name.
     */
    public boolean validate() {
        if (getDomainName() == null || getDomainName().length() == 0) {
            commandLog.error("Domain name not specified");
            return false;
        } else if (getServerName() == null || getServerName().length() == 0) {
            commandLog.error("Server name not specified");
            return false;
        } 
        return true;
    }


    public String[] returnSystemList()
    {
        return systemList;
    }
    
}
