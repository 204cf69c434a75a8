/*
 * Creates a system container on a server by invoking createSystemContainer on the server's
 * management bean through the management EJB, then, if a description was given, sets it on the new
 * container's own bean. The setters fill the fields before validate and execute run, and execute
 * reads them only through the getters. The change command in the same package extends this class
 * and reuses those fields, getters and validation style. The monitoring interval is stored as the
 * text supplied and is turned into milliseconds only when read.
 */
package com.obnefen.eas.toolcommands.system;

import com.obnefen.eas.api.l.Cb;
import com.obnefen.eas.toolcommands.AbstractToolCommand;

import javax.management.ObjectName;

public class SystemCreateCommandImpl
    extends AbstractToolCommand
    implements Cb
{
    protected String systemName;
    protected String securityRealm;
    protected String volumeInflateStrategy;
    protected boolean autoRestart;
    /**
     * Held as text in seconds; getMonitoringInterval parses it and converts it on each read.
     */
    protected String monitoringInterval;
    protected String description;
    /**
     * Starts at -1 and is passed on unchanged to the create and change calls unless
     * setContainerRunLevel is called.
     */
    protected int containerRunLevel = -1;
    protected boolean kernelContainer;

    /**
     * This function creates a system container inside of the j2eeserver
     */
    public void execute()
        throws Exception
    {
        // the container is created through its parent server
        String serverObjectName = new StringBuffer().append(getDomainName()).append(":j2eeType=J2EEServer,name=").append(getServerName()).toString();
        ObjectName objectName = new ObjectName(serverObjectName);

        // The values must stay in the same order as the type names below, one name per value; the
        // boolean and int names select primitive parameters on the target operation. The second
        // value is always the empty string, and a null realm or inflate strategy is passed through
        // as null.
        getManagementEJB().invoke(objectName,
                                   "createSystemContainer",
                                   new Object[] { getSystemName(),
                                                  "",
                                                  getSecurityRealm(),
                                                  new Boolean(isAutoRestart()),
                                                  new Integer(getMonitoringInterval()),
                                                  new Integer(getContainerRunLevel()),
                                                  getVolumeInflateStrategy(),
                                                  new Boolean(isKernelContainer()) },
                                   new String[] { String.class.getName(),
                                                  String.class.getName(),
                                                  String.class.getName(),
                                                  Boolean.TYPE.getName(),
                                                  Integer.TYPE.getName(),
                                                  Integer.TYPE.getName(),
                                                  String.class.getName(),
                                                  Boolean.TYPE.getName() });

        // The description is not an argument of the create call, so it is set in a second call
        // after creation, addressed to the container rather than to the server.
        if (getDescription() != null)
            {
                String serverObjectName2 = new StringBuffer().append(getDomainName()).append(":j2eeType=J2EESystemContainer,name=").append(getSystemName()).append(",J2EEServer=").append(getServerName()).toString();
	
                ObjectName objectName2 = new ObjectName(serverObjectName2);

                getManagementEJB().invoke(objectName2,
                                           "setDescription",
                                           new Object[] { getDescription() },
                                           new String[] { String.class.getName() });
            }
    }

    /**
     * This function makes sure that a domain name, a server name and a name for the system container
     * have been specified.
     */
    public boolean validate()
    {
        // Checks run in the order domain, server, system, and the first missing value is the only
        // one logged; a value made of spaces counts as present.
        if (this.getDomainName() == null || this.getDomainName().length() == 0) 
            {
                commandLog.error("Domain name not specified");
                return false;
            }
        if (this.getServerName() == null || this.getServerName().length() == 0) 
            {
                commandLog.error("Server name not specified");
                return false;
            }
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


    public String getSecurityRealm()
    {
        return this.securityRealm;
    }

    public boolean isAutoRestart()
    {
        return this.autoRestart;
    }


    public void setKernelContainer(boolean kernelContainer)
    {
        this.kernelContainer = kernelContainer;
    }


    public boolean isKernelContainer()
    {
        return this.kernelContainer;
    }



    /** All containers should have a monitoring interval, this function returns either this value
	in milliseconds or the default value(10000) if a valid interval in seconds is not specified by
	the user.
    */
    public int getMonitoringInterval()
    {
         // Examples: null, "" or "abc" give 10000, "30" gives 30000, and "0" gives 0 because zero
         // and negative numbers are parsed as they are.
         if (monitoringInterval == null || monitoringInterval.length() == 0) {
                    return 10000; //return a default value
                }
                else {
                    try {
             return Integer.parseInt(monitoringInterval) * 1000; //convert to milliseconds
                    } catch (NumberFormatException e) { 
                        // Text with surrounding spaces such as " 5" also fails to parse and falls
                        // back to the default instead of raising an error.
                        return 10000; 

            }
        }
    }


    public void setSystemName(String name)
    {
        this.systemName = name;
    }


    public void setSecurityRealm(String securityRealm)
    {
        this.securityRealm = securityRealm;
    }

    public void setAutoRestart(boolean autoRestart)
    {
        this.autoRestart = autoRestart;
    }

    public void setMonitoringInterval(String monitoringInterval)
    {
        this.monitoringInterval = monitoringInterval;
    }


    public String getDescription()
    {
        return this.description;
    }


    public void setDescription(String description)
    {
        this.description = description;
    }


    public int getContainerRunLevel()
    {
        return this.containerRunLevel;
    }


    /**
     * There is no range check, so any int, including a negative one, is stored and later sent as
     * the run level.
     */
    public void setContainerRunLevel(int containerRunLevel)
    {
        this.containerRunLevel = containerRunLevel;
    }


    public String getVolumeInflateStrategy()
    {
        return this.volumeInflateStrategy;
    }


    public void setVolumeInflateStrategy(String volumeInflateStrategy)
    {
        this.volumeInflateStrategy = volumeInflateStrategy;
    }


}
