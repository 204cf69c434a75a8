/*
 * Management object for one DefaultSystemContainer. The superclass is built from the MBean server
 * and object name, and almost every operation simply forwards to the wrapped container kernlet.
 * The reported state is the kernlet's state converted by the server model utility.
 * removeAllContent unregisters, by object-name pattern, everything filed under this container on
 * the current server. getNamingHostAndPort is built from the local host and the server port, not
 * from the container.
 */
package com.obnefen.eas.systemcontainer;

import com.obnefen.eas.api.management.servermodel.J2EESystemContainerImpl;
import com.obnefen.eas.util.Util;

import java.rmi.RemoteException;
import java.util.Map;

import javax.management.InstanceAlreadyExistsException;
import javax.management.JMException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

public class J2EESystemContainerMO
        extends J2EESystemContainerImpl
        implements J2EESystemContainerMOMBean {
    /**
     * Reference to underlying Kernlet.
     */
    protected DefaultSystemContainer systemContainer;

    /**
     * The superclass constructor runs first, as Java requires, and the container reference is
     * assigned only after it returns.
     */
    protected J2EESystemContainerMO(DefaultSystemContainer systemContainer, MBeanServer mbeanServer, ObjectName objectName) throws NotCompliantMBeanException, InstanceAlreadyExistsException, MBeanRegistrationException, RemoteException {
        super(mbeanServer, objectName);

        this.systemContainer = systemContainer;
    }


    protected void removeAllContent() throws RemoteException, JMException {
        String serverName = Util.getServerName();
        // With container name "web" and server "srv" the pattern is
        // "J2EESystemContainer=web,J2EEServer=srv,*". The trailing "*" lets it match names with
        // any further key properties.
        unregister("J2EESystemContainer=" + objectName.getKeyProperty("name") + ",J2EEServer=" + serverName + ",*");
    }


    public int getState() throws RemoteException {
        // The kernlet's own state code is translated into the managed-object state value before it
        // is returned.
        int state = com.obnefen.eas.api.management.servermodel.Util.convertKernletStateToStateManageable(this.systemContainer.getState());
        return state;
    }


    public long getStartTime() throws RemoteException {
        return systemContainer.getStartTime();
    }


    public void start() throws RemoteException, Exception {
        this.systemContainer.start();
    }


    public void startRecursive() throws RemoteException, Exception {
        // This is the same call as start; no separate recursion over children happens here.
        this.systemContainer.start();
    }


    public void stop() throws RemoteException, Exception {
        this.systemContainer.stop();
    }


    public void restart() throws RemoteException, Exception {
        this.systemContainer.restart();
    }


    public void remove() throws RemoteException, Exception {
        this.systemContainer.remove();
    }


    public Map getEnvEntries() {
        return systemContainer.getEnvEntries();
    }


    public void addLibraryToClassPath(String path, boolean clearOnRedeploy) throws Exception {
        systemContainer.addLibraryToClassPath(path, clearOnRedeploy);
    }


    public void setDescription(String description) {
        systemContainer.setDescription(description);
    }


    public String getDescription() {
        return systemContainer.getDescription();
    }


    public String getNamingHostAndPort() {
        // Joins host and port with a colon; for example, host "h" and port 1234 give "h:1234".
        return Util.getLocalHost() + ":" + Util.getServerPort();
    }


    public void setSecurityRealm(String securityRealm) {
        systemContainer.setSecurityRealm(securityRealm);
    }


    public void setVolumeInflateStrategy(String strategy) {
        systemContainer.setVolumeInflateStrategy(strategy);
    }


    public String getSecurityRealm() {
        return systemContainer.getSecurityRealm();
    }


    public String getVolumeInflateStrategy() {
        return systemContainer.getVolumeInflateStrategy();
    }


    public void setFileMonitoringEnabled(boolean enabled) {
        systemContainer.setFileMonitoringEnabled(enabled);
    }


    public boolean isFileMonitoringEnabled() {
        return systemContainer.isFileMonitoringEnabled();
    }


    public void setFileMonitoringInterval(int interval) {
        systemContainer.setFileMonitoringInterval(interval);
    }


    public int getFileMonitoringInterval() {
        return systemContainer.getFileMonitoringInterval();
    }


    public void setContainerRunLevel(int containerRunLevel) {
        systemContainer.setContainerRunLevel(containerRunLevel);
    }


    public int getContainerRunLevel() {
        return systemContainer.getContainerRunLevel();
    }


    public void setKernelContainer(boolean isKernelContainer) {
        systemContainer.setKernelContainer(isKernelContainer);
    }


    public boolean isKernelContainer() {
        return systemContainer.isKernelContainer();
    }
}
