/*
 * Declares what a server-side system container exposes: its J2EE component containers, security
 * realm, volume inflate strategy, clustering facts, restart, and registration and release of
 * inbound messaging providers.
 */
package com.obnefen.eas.api.container;

import com.obnefen.kernlet.KernletEvent;

import java.beans.beancontext.BeanContextServiceProvider;

public interface SystemContainer extends ServerSideContainer {
    
    
    /**
     * Kernlet event whose source is the system container that started, so listeners reach that
     * container through the event's source.
     */
    public final static class SystemStartedEvent extends KernletEvent {
        
        public SystemStartedEvent(SystemContainer source) {
            super(source);
        }
    }
    
    
    public J2EEComponentContainer[] getComponentContainers();
    
    public String getSecurityRealm();
    public String getVolumeInflateStrategy();

    public void setVolumeInflateStrategy(String volumeInflateStrategy);
    
    public boolean isClustered();
    public String getClusterName();

    public void restart() throws Exception;
    
    public void registerInboundMessagingProvider(BeanContextServiceProvider p);
    public void releaseInboundMessagingProvider(BeanContextServiceProvider p);
}
