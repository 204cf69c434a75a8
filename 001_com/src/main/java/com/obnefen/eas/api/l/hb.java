/*
 * Declares realm settings over b: realm name, class and properties as Strings, extra preferences
 * as a Map, and a description that can be set but not read.
 */
package com.obnefen.eas.api.l;

import java.util.Map;

public interface hb extends b {

	public abstract String getRealmName();

	public abstract String getRealmClass();

	public abstract String getRealmProperties();

	public abstract void setRealmName(String realmName);

	public abstract void setRealmClass(String realmClass);

	public abstract void setRealmProperties(String realmProperties);

	public abstract Map getExtraPrefs();

	public abstract void setExtraPrefs(Map extraPrefs);

	public abstract void setDescription(String description);
}
