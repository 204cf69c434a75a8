/*
 * Declares how system containers are created, started, stopped, restarted, listed, fetched and
 * removed, each one addressed by its system name.
 */
package com.obnefen.eas.api.container;

public interface SystemManager {
    
    /**
     * The two creation overloads differ only in the security realm argument; this one takes it
     * explicitly, and the other leaves it out.
     */
    public void createSystemContainer(String systemName, String host, String port, String securityRealm, boolean autoRestart,
                                      int interval, int runLevel, String dir, boolean encrypted) throws Exception;
    
    public void createSystemContainer(String systemName, String host, String port, boolean autoRestart, int interval,
                                      int runLevel, String dir, boolean encrypted) throws Exception;

    public void startSystemContainer(String systemName) throws Exception;
    public void stopSystemContainer(String systemName) throws Exception;
    public void restartSystemContainer(String systemName) throws Exception;
    
    public SystemContainer[] getSystemContainers();
    public SystemContainer getSystemContainer(String systemName) throws Exception;
    
    public void removeSystemContainer(String systemName) throws Exception;
}
