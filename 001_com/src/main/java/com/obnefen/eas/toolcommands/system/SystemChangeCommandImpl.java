/*
 * Changes the settings of an existing system container by calling one setter operation per setting
 * on the container's management bean through the management EJB. Every setting field and accessor
 * comes from SystemCreateCommandImpl, along with its conversion of the monitoring interval, so the
 * options read here are the same ones used for creation. The interval is sent whenever it is
 * positive, which includes the 10000 default. Description, realm and inflate strategy are sent
 * only when they are non-null. The monitoring flag, run level and kernel flag are sent on every
 * run.
 */
package com.obnefen.eas.toolcommands.system;

import com.obnefen.eas.api.l.Bb;

import javax.management.ObjectName;

public class SystemChangeCommandImpl
    extends SystemCreateCommandImpl
    implements Bb 
{

    /** Applies the changeable settings of an existing system container: file monitoring interval and
        enabled state, description, security realm, volume inflate strategy, run level and kernel flag.
    */
    public void execute() throws Exception 
    {

        /** object name of the system container to change */
        String serverObjectName = new StringBuffer().append(getDomainName()).append(":j2eeType=J2EESystemContainer,").append("name=").append(getSystemName()).append(",J2EEServer=").append(getServerName()).toString();  
        // The name addresses the container itself, keyed by domain, type, container name and
        // owning server, whereas the create command addresses the server.
        ObjectName objectName = new ObjectName(serverObjectName);

            // getMonitoringInterval() already returns milliseconds
            int fInterval = new Integer(getMonitoringInterval()).intValue(); 
            // Unset or unparsable input already yields 10000, so this branch is skipped only for a
            // parsed zero or negative number: "0" gives 0 and no call is made.
            if (fInterval > 0) {
                getManagementEJB().invoke(objectName, "setFileMonitoringInterval",
                                            new Object[] {new Integer(fInterval) }, 
                                            new String[] { Integer.TYPE.getName() } );  
            }

            // The monitoring flag is taken from the auto-restart field and sent every time, so a
            // command that never set it sends false.
            getManagementEJB().invoke(objectName,
                                   "setFileMonitoringEnabled",
                                   new Object[] { new Boolean(isAutoRestart()) }, 
                                   new String[] { Boolean.TYPE.getName() } );  
	
        if (getDescription() != null)
            {
            getManagementEJB().invoke(objectName,
                                       "setDescription",
                                       new Object[] { getDescription() },
                                       new String[] { String.class.getName() } );
            }

        if (getSecurityRealm() != null)
            {
                getManagementEJB().invoke(objectName,
                                           "setSecurityRealm",
                                           new Object[] { getSecurityRealm() },
                                           new String[] { String.class.getName() } );
            }

        if (getVolumeInflateStrategy() != null)
            {
                getManagementEJB().invoke(objectName,
                                           "setVolumeInflateStrategy",
                                           new Object[] { getVolumeInflateStrategy() },
                                           new String[] { String.class.getName() } );
            }

        // Run level and kernel flag are always sent; if their setters were never called they go
        // out as -1 and false.
        getManagementEJB().invoke(objectName,
                                   "setContainerRunLevel",
                                   new Object[] { new Integer(getContainerRunLevel()) },
                                   new String[] { Integer.TYPE.getName() } );

        getManagementEJB().invoke(objectName,
                                   "setKernelContainer",
                                   new Object[] { new Boolean(isKernelContainer()) },
                                   new String[] { Boolean.TYPE.getName() } );
    }

    /**
     * Makes sure that a name for the system container has been specified.
     */
    public boolean validate() 
    {
        // Only the system name is checked here; a null or empty name logs an error and makes
        // validation fail.
        if (getSystemName() == null || getSystemName().length() == 0) {
            commandLog.error("Name not specified");
            return false;
        }

        return true;
    }
}
