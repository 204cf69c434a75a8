/*
 * Command contract extending b that adds only a readable and writable kernlet name.
 */
package com.obnefen.eas.api.l;

public interface W extends b {
    
    public abstract String getKernletName();
    public abstract void setKernletName(String kernletName);
}
