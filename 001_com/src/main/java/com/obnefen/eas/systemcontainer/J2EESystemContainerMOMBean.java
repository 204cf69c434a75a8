/*
 * Extends the inherited J2EE system container management interface with restart and remove, and
 * with read and write access to the container's description, security realm, volume inflate
 * strategy, file monitoring, run level and kernel-container flag. It also adds env entries,
 * extending the class path, and the naming host and port.
 */
package com.obnefen.eas.systemcontainer;

import com.obnefen.eas.api.management.servermodel.J2EESystemContainerImplMBean;

import java.rmi.RemoteException;
import java.util.Map;

public interface J2EESystemContainerMOMBean
        extends J2EESystemContainerImplMBean {
    void restart() throws RemoteException, Exception;


    void remove() throws RemoteException, Exception;


    Map getEnvEntries() throws RemoteException, Exception;


    void addLibraryToClassPath(String path, boolean clearOnRedeploy) throws RemoteException, Exception;


    void setDescription(String description) throws RemoteException, Exception;


    String getDescription() throws RemoteException, Exception;


    void setSecurityRealm(String securityRealm) throws RemoteException, Exception;


    String getSecurityRealm() throws RemoteException, Exception;


    void setVolumeInflateStrategy(String strategy) throws RemoteException, Exception;


    String getVolumeInflateStrategy() throws RemoteException, Exception;


    void setFileMonitoringEnabled(boolean enabled) throws RemoteException, Exception;


    boolean isFileMonitoringEnabled() throws RemoteException, Exception;


    void setFileMonitoringInterval(int interval) throws RemoteException, Exception;


    int getFileMonitoringInterval() throws RemoteException, Exception;


    void setContainerRunLevel(int containerRunLevel) throws RemoteException, Exception;


    int getContainerRunLevel() throws RemoteException, Exception;


    String getNamingHostAndPort() throws RemoteException, Exception;

    /**
     * Unlike the other members, these two declare no exceptions, so implementations cannot throw
     * checked exceptions from them.
     */
    void setKernelContainer(boolean isKernelContainer);

    boolean isKernelContainer();
}
