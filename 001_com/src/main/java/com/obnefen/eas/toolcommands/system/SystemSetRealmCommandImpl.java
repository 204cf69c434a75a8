/*
 * Sets the security realm of one existing system container by invoking setSecurityRealm on the
 * container's management bean through the management EJB. validate must pass first, which requires
 * domain, server, system and realm names. execute then builds the container's object name from the
 * first three and passes the realm as the single String argument.
 */
package com.obnefen.eas.toolcommands.system;

import com.obnefen.eas.api.l.Gb;
import com.obnefen.eas.toolcommands.AbstractToolCommand;

import javax.management.ObjectName;

public class SystemSetRealmCommandImpl
    extends AbstractToolCommand
    implements Gb 
{
    private String systemName;
    private String realm;

    /**
     * This function sets the security realm of an existing system container.
     */
    public void execute() throws Exception 
    {
        // The keys appear as type, server, name; JMX object names compare by their set of keys and
        // values, not by key order, so this addresses the same bean as the name built by the
        // change command.
        String serverObjectName = new StringBuffer().append(getDomainName()).append(":j2eeType=J2EESystemContainer,J2EEServer=").append(getServerName()).append(",name=").append(getSystemName()).toString();
        ObjectName objectName = new ObjectName(serverObjectName);

        getManagementEJB().invoke(objectName,
                                   "setSecurityRealm",
                                   new Object[] { getRealm() },
                                   new String[] { String.class.getName() } );
    }

    /**
     * Unlike the other system commands, this one trims each value before checking it, so a name
     * made only of spaces, such as "  ", is rejected.
     */
    public boolean validate() 
    {
        // First make sure both a domain and server name have been specified...

        if (getDomainName() == null || getDomainName().trim().length() == 0)
            {
                commandLog.error("Domain name not specified");
                return false;
            }

        if (getServerName() == null || getServerName().trim().length() == 0)
            {
                commandLog.error("Server name not specified");
                return false;
            }

        // Now ensure that a system name has actually been stated

        if (getSystemName() == null || getSystemName().trim().length() == 0)
            {
                commandLog.error("System name not specified");
                return false;
            }

        // A blank realm is rejected here, so execute never sends a null or empty realm.
        if (getRealm() == null || getRealm().trim().length() == 0)
            {
                commandLog.error("Realm name not specified");
                return false;
            }

        return true;
    }

    public void setSystemName(String systemName)
    {
        this.systemName = systemName;
    }


    public String getSystemName()
    {
        return this.systemName;
    }


    public void setRealm(String realm)
    {
        this.realm = realm;
    }


    public String getRealm()
    {
        return this.realm;
    }

}
