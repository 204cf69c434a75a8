/*
 * Declares system container settings over b: system name, security realm, volume inflate strategy,
 * auto restart, monitoring interval, description, run level and whether it is a kernel container.
 */
package com.obnefen.eas.api.l;

public abstract interface Cb extends b {
    
	public abstract String getSystemName();
	public abstract void setSystemName(String systemName);
    
	public abstract String getSecurityRealm();
	public abstract void setVolumeInflateStrategy(String volumeInflateStrategy);
	public abstract String getVolumeInflateStrategy();
	public abstract void setSecurityRealm(String securityRealm);
    
    public abstract boolean isAutoRestart();
    public abstract void setAutoRestart(boolean autoRestart);

    public abstract int getMonitoringInterval();
    /**
     * The interval is set as a String but read back as an int, so the implementation must convert
     * it.
     */
    public abstract void setMonitoringInterval(String interval);

    public abstract String getDescription();
    public abstract void setDescription(String description);

    public abstract int getContainerRunLevel();
    public abstract void setContainerRunLevel(int containerRunLevel);

    public abstract void setKernelContainer(boolean kernelContainer);
    public abstract boolean isKernelContainer();
}
