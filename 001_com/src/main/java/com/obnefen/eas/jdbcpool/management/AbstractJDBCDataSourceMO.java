/*
 * Management object for a JDBC data source that keeps its JNDI name and description both in fields
 * and in a preferences object. Setters write the field, copy it into the preferences when present,
 * then send an attribute-change notification; configure goes the other way and reloads fields from
 * preferences. getJdbcDriver finds the driver's management name by a pattern query on the same
 * server.
 */
package com.obnefen.eas.jdbcpool.management;

import com.obnefen.eas.api.management.servermodel.AbstractJ2EEManagedObject;
import com.obnefen.eas.jdbcpool.JdbcPoolKernlet;
import com.obnefen.eas.util.prefs.b;

import java.rmi.RemoteException;

import javax.management.InstanceAlreadyExistsException;
import javax.management.JMException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

public abstract class AbstractJDBCDataSourceMO extends AbstractJ2EEManagedObject implements
    AbstractJDBCDataSourceMOMBean
{

    protected b preferences;
    protected transient JdbcPoolKernlet jdbcPoolKernlet;

    String name;
    String description;
    String jndiName;
    String jdbcDriverName;

    public AbstractJDBCDataSourceMO(MBeanServer server, ObjectName objectName, String description,
            String name, b preferences, JdbcPoolKernlet jdbcPoolKernlet)
            throws NotCompliantMBeanException, InstanceAlreadyExistsException,
            MBeanRegistrationException, RemoteException
    {

        // Preferences must be assigned before the setters below run, otherwise the initial
        // description and JNDI name would reach only the fields and not the preferences.
        super(server, objectName);

        this.preferences = preferences;
        this.jdbcPoolKernlet = jdbcPoolKernlet;
        if (description != null)
        {
            setDescription(description);
        }

        // The name argument becomes the JNDI name; the name field itself is filled only by
        // doConfigure.
        if (name != null)
        {
            setJndiName(name);
        }
    }

    protected abstract void loadAndRegister(MBeanServer server) throws Exception;

    public String getJndiName()
    {
        return jndiName;
    }

    /**
     * Swaps in new preferences and reloads the fields from them; unlike the setters, this sends no
     * change notifications.
     */
    public void configure(b preferences) throws com.obnefen.eas.util.prefs.a
    {
        this.preferences = preferences;
        doConfigure();
    }

    protected void doConfigure() throws com.obnefen.eas.util.prefs.a
    {

        // With null preferences the current field values are kept; otherwise a missing key yields
        // null and overwrites the field.
        if (this.preferences != null)
        {
            this.name = preferences.get("name", null);
            this.jndiName = preferences.get("jndiName", null);
            this.description = preferences.get("description", null);
        }
    }

    public synchronized void setJndiName(String name)
    {
        this.jndiName = name;
        if (preferences != null)
        {
            preferences.put("jndiName", jndiName);
        }
        sendAttributeChangedNotification("jndiName");
    }

    public synchronized void setDescription(String newDesc)
    {
        description = newDesc;
        if (preferences != null)
        {
            preferences.put("description", description);
        }
        sendAttributeChangedNotification("description");
    }

    public synchronized String getDescription()
    {
        return description;
    }

    public synchronized String getName()
    {
        return name;
    }

    public String getJdbcDriver() throws JMException, RemoteException
    {

        // Example: driver name x on server s gives the pattern
        // name=x,j2eeType=JDBCDriver,J2EEServer=s,* where the wildcard admits other key
        // properties.
        String[] result = collectObjectNames("name=" + jdbcDriverName + ",j2eeType=JDBCDriver"
                + ",J2EEServer=" + objectName.getKeyProperty("J2EEServer") + ",*");
        // Zero matches and several matches both give null, so a name comes back only when it is
        // unambiguous.
        if (result.length == 1)
        {
            return result[0];
        }
        else
        {
            return null;
        }
    }

    public String getjdbcDriver() throws JMException, RemoteException
    {
        return getJdbcDriver();
    }
}
