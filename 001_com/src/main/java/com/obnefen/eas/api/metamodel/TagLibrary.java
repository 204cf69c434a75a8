package com.obnefen.eas.api.metamodel;

public interface TagLibrary extends Namespace {

	public void addListenerClass(Class aClass);

	public String getDisplayName();

	public String getJSPVersion();

	public String getLargeIcon();

	public Class[] getListenerClasses();

	public String getLocation();

	public String getSmallIcon();

	public String getURI();

	public TagValidator getValidator();

	public void setDisplayName(String name);

	public void setJSPVersion(String name);

	public void setLargeIcon(String name);

	public void setLocation(String name);

	public void setSmallIcon(String name);

	public void setTagLibraryVersion(String name);

	public void setURI(String name);
}
