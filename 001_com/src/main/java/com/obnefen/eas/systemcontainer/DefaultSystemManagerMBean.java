/*
 * Declares the management operations of the system manager: creating a container from an explicit
 * class or the default one, listing container names, and removing, starting and stopping
 * containers by name.
 */
package com.obnefen.eas.systemcontainer;

public interface DefaultSystemManagerMBean {
    void createSystemContainer(String containerName, String kernletClassName, String description, String securityRealm, boolean fileMonitoringEnabled, int fileMonitoringInterval, int containerRunLevel, String volumeInflateStrategy, boolean isKernelContainer)
            throws Exception;

    /**
     * The same as the form above, except that the implementation picks the container class.
     */
    void createSystemContainer(String containerName, String description, String securityRealm, boolean fileMonitoringEnabled, int fileMonitoringInterval, int containerRunLevel, String volumeInflateStrategy, boolean isKernelContainer)
            throws Exception;

    String[] getSystemContainerNames();

    void removeSystemContainer(String containerName)
            throws Exception;

    void startSystemContainer(String containerName)
            throws Exception;

    void stopSystemContainer(String containerName)
            throws Exception;
}
