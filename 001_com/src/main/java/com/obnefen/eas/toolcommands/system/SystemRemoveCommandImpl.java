package com.obnefen.eas.toolcommands.system;

import com.obnefen.eas.api.l.Eb;
import com.obnefen.eas.toolcommands.AbstractToolCommand;

import javax.management.InstanceNotFoundException;
import javax.management.ObjectName;

/**
 * Removal goes through the server rather than the container itself.
 */
public class SystemRemoveCommandImpl 
    extends AbstractToolCommand 
    implements Eb 
{
    protected String systemName;


    /**
     * This function removes a system container through its server. If the server cannot be
     * found, an error is logged.
     */
    public void execute() throws Exception {
        // Only a missing MBean is caught and logged; any other failure from the invoke propagates
        // to the caller.
        try {
                getManagementEJB().invoke(new ObjectName(new StringBuffer().append(getDomainName()).append(":j2eeType=J2EEServer,name=").append(getServerName()).toString()), 
                                           "removeSystemContainer",
                                           new Object[] { getSystemName() },
                                           new String[] { String.class.getName() });
        } catch (InstanceNotFoundException e) {
                // InstanceNotFoundException here can also mean the server object is absent, yet
                // the message always blames the system name.
                commandLog.error("System name \"" + getSystemName() + "\" does not exist");  
        }
    }


    /**
     * Checks run in order and stop at the first missing value, so only one error is logged at a
     * time.
     */
    public boolean validate() {
        // First make sure both a domain and server name have been specified...

        if (getDomainName() == null || getDomainName().length() == 0)
            {
                commandLog.error("Domain name not specified");
                return false;
            }

        if (getServerName() == null || getServerName().length() == 0)
            {
                commandLog.error("Server name not specified");
                return false;
            }

        // Now ensure that a system name has actually been stated

        if (getSystemName() == null || getSystemName().length() == 0)
            {
                commandLog.error("System name not specified");
                return false;
            }

        return true;
    }

    public String getSystemName()
    {
        return this.systemName;
    }

    public void setSystemName(String name)
    {
        this.systemName = name;
    }

}
