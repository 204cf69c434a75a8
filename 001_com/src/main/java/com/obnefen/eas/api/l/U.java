/*
 * Declares kernlet settings over b: kernlet name, class name, a Properties object for its
 * configuration and a reinstall switch, each with a getter and a setter.
 */
package com.obnefen.eas.api.l;

import java.util.Properties;

public interface U extends b {
	public abstract String getKernletName();

	public abstract void setKernletName(String kernletName);

	public abstract Properties getKernletProperties();

	public abstract void setKernletProperties(Properties kernletProperties);

	public abstract String getKernletClassName();

	public abstract void setKernletClassName(String kernletClassName);

	public abstract boolean getReinstall();

	public abstract void setReinstall(boolean reinstall);
}
